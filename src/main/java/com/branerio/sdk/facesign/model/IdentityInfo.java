package com.branerio.sdk.facesign.model;

/**
 * What OCR read from an ID card.
 */
public class IdentityInfo {
    private String name;
    private String idNo;

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }
}
