/*
 * Read-only holder of one page: the page number that getItems matches, and its rows, which may be
 * null.
 */
package com.dorritor.global.models.gen;

/**
 * One page of the home screen layout.
 */
public class LayoutPage {
    private int page_;
    private LayoutRow[] rows_;

    public LayoutPage() {
    }

    public int getPage() {
        return page_;
    }

    public LayoutRow[] getRows() {
        return rows_;
    }
}
