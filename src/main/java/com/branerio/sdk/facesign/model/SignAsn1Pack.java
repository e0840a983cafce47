/*
 * Holds one asn1Pack string, readable only; nothing here ever sets it.
 */
package com.branerio.sdk.facesign.model;

public class SignAsn1Pack {
    private String asn1Pack;

    public String getAsn1Pack() {
        return asn1Pack;
    }
}
