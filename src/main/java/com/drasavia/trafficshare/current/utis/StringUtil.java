/*
 * Static helper that says whether a string has at least one character; whitespace counts as a
 * character.
 */
package com.drasavia.trafficshare.current.utis;

public class StringUtil {

    /**
     * True for a non-null, non-empty string.
     */
    public static boolean hasValue(String string) {
        return string != null && string.length() > 0;
    }
}
