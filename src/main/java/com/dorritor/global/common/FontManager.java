/*
 * Singleton typeface registry keyed by Type: initialize creates an empty registry, register fills
 * it, and get falls back to the platform default for missing entries.
 */
package com.dorritor.global.common;

import android.graphics.Typeface;

import java.util.EnumMap;

/**
 * The app's typefaces, registered once at start-up by type.
 */
public class FontManager {

    public enum Type {
        UNIQLO_LIGHT,
        UNIQLO_NORMAL,
        UNIQLO_BOLD,
        UNIQLO_YOUBI,
        SYMBOL
    }

    private static FontManager instance_;

    private final EnumMap<Type, Typeface> fonts_ = new EnumMap<Type, Typeface>(Type.class);

    private FontManager() {
    }

    public static void initialize() {
        // Replaces the instance and discards earlier registrations; getInstance is null until this
        // runs.
        instance_ = new FontManager();
    }

    public static FontManager getInstance() {
        return instance_;
    }

    public void register(Type type, Typeface typeface) {
        // A second registration for the same type replaces the first; registering null makes get
        // return Typeface.DEFAULT.
        fonts_.put(type, typeface);
    }

    /**
     * @return the typeface registered for type, Typeface.DEFAULT when none is.
     */
    public Typeface get(Type type) {
        Typeface tf = fonts_.get(type);
        return (tf != null) ? tf : Typeface.DEFAULT;
    }
}
