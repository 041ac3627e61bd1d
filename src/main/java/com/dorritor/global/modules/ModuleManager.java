/*
 * Keeps a process-wide ModuleManager in a static field and holds modules in the order loadModule
 * added them. It forwards onCreate to all of them, but a new intent only until one module claims
 * it.
 */
package com.dorritor.global.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loaded modules (application lifetime) and dispatches the activity's events to them in
 * load order.
 */
public class ModuleManager {

    /**
     * Replaced on every newInstance call and null until the first one, so getInstance before
     * newInstance returns null.
     */
    private static ModuleManager instance_;

    private final List<Module> modules_ = new ArrayList<Module>();

    /**
     * The modules reach the application through ModelManager, so the context is not kept.
     */
    public static ModuleManager newInstance(Context context) {
        instance_ = new ModuleManager();
        return instance_;
    }

    public static ModuleManager getInstance() {
        return instance_;
    }

    /**
     * Adds the module and lets it register itself at once.
     */
    public void loadModule(Module module) {
        // The list has no duplicate check, so loading the same module twice makes it receive every
        // event twice.
        modules_.add(module);
        module.onLoadModule(this);
    }

    public void dispatchOnCreate(Bundle savedInstanceState) {
        for (Module module : modules_) {
            module.onCreate(savedInstanceState);
        }
    }

    /**
     * @return true as soon as one module handled the intent; later modules do not see it.
     */
    public boolean dispatchOnNewIntent(Intent intent) {
        for (Module module : modules_) {
            if (module.onNewIntent(intent)) {
                return true;
            }
        }
        return false;
    }
}
