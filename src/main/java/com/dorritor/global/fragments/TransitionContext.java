/*
 * Carries where a transition started, fixed at construction, and a destination URL, which is the
 * only field that can change.
 */
package com.dorritor.global.fragments;

import com.dorritor.global.models.gen.LayoutItem;

/**
 * Where a transition came from (the vertical axis of the main screen and the layout item tapped)
 * and, once StoryManager opens it, the URL it goes to.
 */
public class TransitionContext {

    private final String verticalAxis_;
    private final LayoutItem layoutItem_;
    /**
     * Null until setDestinationUrl is called; a second call replaces the value.
     */
    private String destinationUrl_;

    public TransitionContext(String verticalAxis, LayoutItem layoutItem) {
        verticalAxis_ = verticalAxis;
        layoutItem_ = layoutItem;
    }

    public String getVerticalAxis() {
        return verticalAxis_;
    }

    public LayoutItem getLayoutItem() {
        return layoutItem_;
    }

    public String getDestinationUrl() {
        return destinationUrl_;
    }

    public void setDestinationUrl(String destinationUrl) {
        destinationUrl_ = destinationUrl;
    }
}
