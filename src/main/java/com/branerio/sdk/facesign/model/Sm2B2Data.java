package com.branerio.sdk.facesign.model;

/**
 * The server's second step of a two-party SM2 signature (Base64 values).
 */
public class Sm2B2Data {
    private String s1;
    private String s2;

    public String getS1() {
        return s1;
    }

    public String getS2() {
        return s2;
    }
}
