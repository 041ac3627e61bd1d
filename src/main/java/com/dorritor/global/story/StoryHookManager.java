/*
 * A single hooked-story slot shared through a static instance. hook and takePlayable are
 * synchronized, so a check-and-unhook cannot interleave with another hook.
 */
package com.dorritor.global.story;

/**
 * Holds the story hooked for later (application lifetime): StoryManager hooks a FutureStory here
 * and takes it back once, when the application and sequence states let it play.
 */
public class StoryHookManager {

    /**
     * Set by newInstance, which replaces any earlier instance along with its hooked story;
     * getInstance returns null before the first call.
     */
    private static StoryHookManager instance_;

    private FutureStory hookedStory_;

    public static StoryHookManager newInstance() {
        instance_ = new StoryHookManager();
        return instance_;
    }

    public static StoryHookManager getInstance() {
        return instance_;
    }

    /**
     * Replaces the story hooked before, if any.
     */
    public synchronized void hook(FutureStory story) {
        hookedStory_ = story;
    }

    /**
     * @return the hooked story, unhooked, when it may play in these states; null otherwise.
     */
    public synchronized FutureStory takePlayable(FutureStory.ApplicationState applicationState,
                                                 FutureStory.SequenceState sequenceState) {
        FutureStory story = hookedStory_;
        if (story != null && story.isPlayable(applicationState, sequenceState)) {
            // Cleared before returning, so the same story is handed out at most once; a story
            // whose states do not match stays hooked for a later call.
            hookedStory_ = null;
            return story;
        }
        return null;
    }
}
