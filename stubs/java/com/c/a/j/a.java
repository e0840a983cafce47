package com.c.a.j;

import java.util.LinkedHashMap;

/**
 * Stand-in for the HTTP library's common headers (com.c.a, obfuscated names kept).
 */
public class a extends LinkedHashMap<String, String> {
}
