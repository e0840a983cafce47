package com.branerio.sdk.facesign.model;

/**
 * The server's face comparison: matchResult 1 when it matches.
 */
public class FacePlusModel {
    private int matchResult;
    private String msg;
    private String storeUuid;

    public int getMatchResult() {
        return matchResult;
    }

    public String getMsg() {
        return msg;
    }

    public String getStoreUuid() {
        return storeUuid;
    }
}
