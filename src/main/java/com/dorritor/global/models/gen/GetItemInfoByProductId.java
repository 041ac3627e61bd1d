/*
 * Immutable value of one price-and-review answer: all three fields are final, set once by a
 * constructor and read only through the getters.
 */
package com.dorritor.global.models.gen;

/**
 * Answer of getItemInfoByProductId: the price as shown, the number of reviews and the average
 * rating ("0" to "5").
 */
public class GetItemInfoByProductId {

    private final String price_;
    private final long review_count_;
    private final String review_average_;

    /**
     * An empty answer built through the full constructor: price and average stay null and the
     * review count is 0.
     */
    public GetItemInfoByProductId() {
        this(null, 0, null);
    }

    public GetItemInfoByProductId(String price, long review_count, String review_average) {
        this.price_ = price;
        this.review_count_ = review_count;
        this.review_average_ = review_average;
    }

    public String getPrice() {
        return this.price_;
    }

    public long getReviewCount() {
        return this.review_count_;
    }

    public String getReviewAverage() {
        return this.review_average_;
    }
}
