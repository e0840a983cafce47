package com.branerio.sdk.facesign.model;

import java.io.Serializable;

/**
 * The real-name state of the voucher's person: realAuth 1 once authenticated, authLevel 2 for a face
 * check, else an ID-card check.
 */
public class PersonAuthInfo implements Serializable {
    private int realAuth;
    private int authLevel;
    private String personName;
    private String idNo;

    public int getRealAuth() {
        return realAuth;
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public String getPersonName() {
        return personName;
    }

    public String getIdNo() {
        return idNo;
    }
}
