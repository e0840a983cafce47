/*
 * Counts null and zero-length text as empty. Whitespace counts as content.
 */
package com.branerio.sdk.facesign.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
