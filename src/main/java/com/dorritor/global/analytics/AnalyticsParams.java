/*
 * Builder-style parameter set: each add stores a value under its key and returns this for
 * chaining. toMap hands out a copy, which AnalyticsManager keeps for each log.
 */
package com.dorritor.global.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one action log, in the order they were added.
 */
public class AnalyticsParams {

    private final Map<String, Object> params_ = new LinkedHashMap<String, Object>();

    public AnalyticsParams() {
    }

    public static AnalyticsParams create() {
        return new AnalyticsParams();
    }

    public AnalyticsParams add(String key, int value) {
        // Reusing a key overwrites the value but keeps the key's first position:
        // add("a",1).add("b",2).add("a",3) yields {a=3, b=2}.
        params_.put(key, value);
        return this;
    }

    public AnalyticsParams add(String key, long value) {
        params_.put(key, value);
        return this;
    }

    public AnalyticsParams add(String key, String value) {
        params_.put(key, value);
        return this;
    }

    /**
     * @return a copy of the parameters.
     */
    Map<String, Object> toMap() {
        return new LinkedHashMap<String, Object>(params_);
    }
}
