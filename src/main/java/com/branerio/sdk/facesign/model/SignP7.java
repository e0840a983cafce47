package com.branerio.sdk.facesign.model;

/**
 * A PKCS#7 (Base64 DER) and the number of the hash it signs.
 */
public class SignP7 {
    private String signNo;
    private String p7;

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getP7() {
        return p7;
    }

    public void setP7(String p7) {
        this.p7 = p7;
    }
}
