/*
 * Static shortcut to ModelManager.getInstance().get; throws NullPointerException until
 * ModelManager.newInstance has run.
 */
package com.dorritor.global.models;

/**
 * Short access to the models of the ModelManager.
 */
public class ModelStore {

    private ModelStore() {
    }

    /** @return the model registered under key, null when none is. */
    public static <T> T get(ModelIdentifier key) {
        return ModelManager.getInstance().get(key);
    }
}
