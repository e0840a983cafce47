/*
 * Write-only holder of a hash and its signNo; nothing here reads them back.
 */
package com.branerio.sdk.facesign.model;

public class SignOrigianlHashP7 {
    private String hash;
    private String signNo;

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }
}
