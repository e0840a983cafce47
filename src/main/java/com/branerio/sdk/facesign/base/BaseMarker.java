/*
 * Declares an empty public class with no fields or methods.
 */
package com.branerio.sdk.facesign.base;

public class BaseMarker {
}
