package com.branerio.sdk.facesign;

/**
 * The error log's type codes of the authentication steps.
 */
public enum AuthStep {
    PIN, AUTH
}
