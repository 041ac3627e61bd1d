/*
 * An immutable description of a deferred screen: the URL, whether it opens modally, and the exact
 * application and sequence states in which it may play. StoryHookManager holds one, and
 * StoryManager checks it with isPlayable before opening it.
 */
package com.dorritor.global.story;

/**
 * A URL to open later, once the application is in the given state and start-up has reached the
 * given sequence state (e.g. a link the app was launched with, opened when the main screen is up).
 */
public class FutureStory {

    public enum ApplicationState {
        ACTIVE, INACTIVE
    }

    public enum SequenceState {
        START, TUTORIAL_ENDED, COMPLETE
    }

    private final String url_;
    private final ApplicationState applicationState_;
    private final SequenceState sequenceState_;
    private final boolean modal_;

    /**
     * @param modal true to open the URL in a modal window over the current screens, false to open
     *              it in place of them (a swap window).
     */
    public FutureStory(String url, ApplicationState applicationState, SequenceState sequenceState, boolean modal) {
        url_ = url;
        applicationState_ = applicationState;
        sequenceState_ = sequenceState;
        modal_ = modal;
    }

    public String getUrl() {
        return url_;
    }

    public boolean isModal() {
        return modal_;
    }

    /**
     * @return true when the story may be played in these states.
     */
    public boolean isPlayable(ApplicationState applicationState, SequenceState sequenceState) {
        // Both states must match exactly. For example, a story for ACTIVE and TUTORIAL_ENDED does
        // not play at COMPLETE, even though COMPLETE comes later in the sequence.
        return applicationState_ == applicationState && sequenceState_ == sequenceState;
    }
}
