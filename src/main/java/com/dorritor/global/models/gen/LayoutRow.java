/*
 * Read-only holder with no setters; an unfilled row has height 0 and null contents, so contents
 * must be checked before iterating.
 */
package com.dorritor.global.models.gen;

/**
 * One row of a layout page: its height in the layout's base width px and its items.
 */
public class LayoutRow {
    private int row_height_;
    private LayoutItem[] contents_;

    public LayoutRow() {
    }

    public int getRowHeight() {
        return row_height_;
    }

    public LayoutItem[] getContents() {
        return contents_;
    }
}
