package com.branerio.sdk.facesign;

/**
 * The error log's type codes.
 */
public enum ModuleType {
    PIN, CERT
}
