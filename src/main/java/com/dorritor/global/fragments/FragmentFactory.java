/*
 * Keeps one process-wide factory in a static field that setInstance replaces and getInstance
 * returns; the field is null until the first set. createFragment builds a fragment by reflection
 * and attaches its arguments.
 */
package com.dorritor.global.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Creates the app's fragments with their arguments. The application sets the instance once.
 */
public class FragmentFactory {

    private static FragmentFactory instance_;

    public static void setInstance(FragmentFactory factory) {
        // A later call replaces the factory for every later caller of getInstance.
        instance_ = factory;
    }

    public static FragmentFactory getInstance() {
        return instance_;
    }

    /**
     * Instantiates the class through its public no-argument constructor and hands it the
     * arguments.
     *
     * @throws IllegalArgumentException if the class cannot be instantiated.
     */
    public <T extends Fragment> T createFragment(Class<T> fragmentClass, Bundle args) {
        try {
            // Class.newInstance needs an accessible no-argument constructor; an abstract class
            // fails with InstantiationException, and a non-public constructor fails with
            // IllegalAccessException.
            T fragment = fragmentClass.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(fragmentClass.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(fragmentClass.getName(), e);
        }
    }
}
