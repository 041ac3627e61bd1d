/*
 * Holder of the news array; getItems hands out the array itself, null when never filled.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the getNews api: the news, newest first.
 */
public class GetNews {
    private NewsItem[] items_;

    public GetNews() {
    }

    public NewsItem[] getItems() {
        return items_;
    }
}
