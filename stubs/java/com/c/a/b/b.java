package com.c.a.b;

/**
 * Stand-in for the HTTP library's cache modes (com.c.a, obfuscated names kept); the stand-in
 * caches nothing.
 */
public enum b {
    NO_CACHE
}
