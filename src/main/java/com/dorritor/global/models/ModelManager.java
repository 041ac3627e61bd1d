/*
 * Process-wide registry of models by ModelIdentifier, plus the looper, context, user settings and
 * locale they share. newInstance must run before getInstance returns anything; models then
 * register under a key and are fetched by it, and low-memory calls reach every model in
 * registration order. The map has its own lock, never held while a model's code runs.
 */
package com.dorritor.global.models;

import android.content.Context;
import android.os.Looper;

import com.dorritor.global.models.global.UserSettingsModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the models of the application by key. Lives as long as the application.
 */
public class ModelManager {

    private static ModelManager instance_;

    private final Looper mainLooper_;
    private final Context applicationContext_;
    private final UserSettingsModel userPreferences_;
    private final Map<ModelIdentifier, ModelBase> models_ = new LinkedHashMap<ModelIdentifier, ModelBase>();
    private String localeString_;

    private ModelManager(Looper mainLooper, Context applicationContext, UserSettingsModel userPreferences) {
        mainLooper_ = mainLooper;
        applicationContext_ = applicationContext;
        userPreferences_ = userPreferences;
    }

    public static ModelManager newInstance(Looper mainLooper, Context applicationContext, UserSettingsModel userPreferences) {
        // Each call replaces the shared instance; models registered with an earlier one keep that
        // one as their manager.
        instance_ = new ModelManager(mainLooper, applicationContext, userPreferences);
        return instance_;
    }

    public static ModelManager getInstance() {
        return instance_;
    }

    /**
     * Registers model under id, replacing any model registered before under it.
     */
    public void register(ModelIdentifier id, ModelBase model) {
        synchronized (models_) {
            // Replacing a key keeps its first position in the LinkedHashMap order.
            models_.put(id, model);
        }
        // Called outside the lock so onRegister may use the manager freely.
        model.onRegister(this, id);
    }

    /** @return the model registered under id, null when none is. */
    @SuppressWarnings("unchecked")
    public <T> T get(ModelIdentifier id) {
        synchronized (models_) {
            // The cast is unchecked; a wrong T fails with ClassCastException where the caller
            // assigns the result.
            return (T) models_.get(id);
        }
    }

    public UserSettingsModel getUserPreferences() {
        return userPreferences_;
    }

    public Context getApplicationContext() {
        return applicationContext_;
    }

    public Looper getMainLooper() {
        return mainLooper_;
    }

    public void setLocaleString(String localeString) {
        localeString_ = localeString;
    }

    /** @return the locale the app runs for ("US"), null until set. */
    public String getLocaleString() {
        return localeString_;
    }

    /** Lets every model free what it can rebuild. */
    public void dispatchOnLowMemory() {
        List<ModelBase> models;
        synchronized (models_) {
            // Copied under the lock and walked outside it, so onLowMemory may register or get
            // models without a ConcurrentModificationException.
            models = new ArrayList<ModelBase>(models_.values());
        }
        for (ModelBase model : models) {
            model.onLowMemory();
        }
    }
}
