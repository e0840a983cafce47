/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrinor.onlinehospital.util;

public class BadgeUtil {
}
