/*
 * Maps an ordinal back to its enum constant, returning null instead of throwing when the ordinal
 * is out of range.
 */
package com.dorritor.global.common;

/**
 * Enum helpers (enum values travel as their ordinal in Message.arg1).
 */
public class EnumUtil {

    private EnumUtil() {
    }

    /**
     * @return the constant of enumClass with the given ordinal, null if there is none.
     */
    public static <E extends Enum<E>> E fromOrdinal(Class<E> enumClass, int ordinal) {
        E[] values = enumClass.getEnumConstants();
        // Example: FontManager.Type has five constants, so 4 gives SYMBOL, while 5 or -1 gives
        // null.
        if (ordinal < 0 || ordinal >= values.length) {
            return null;
        }
        return values[ordinal];
    }
}
