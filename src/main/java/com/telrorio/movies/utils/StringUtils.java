/*
 * Null and empty checks for strings; whitespace-only strings count as non-empty.
 */
package com.telrorio.movies.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String defaultIfEmpty(String s, String defaultVal) {
        return s == null || s.equalsIgnoreCase("") ? defaultVal : s;
    }

    public static boolean isNullOrEmpty(String s) {
        // Also treats the text "null", in any letter case, as empty.
        return TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.equalsIgnoreCase("");
    }
}
