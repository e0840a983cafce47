package com.branerio.sdk.facesign.model;

/**
 * A signature made on the device, sent to the server with the id (or sign number) of what was
 * signed and, for a PKCS#7, the signed text (summary).
 */
public class SignHashData {
    private String id;
    private String signature;
    private String summary;

    public SignHashData(String id, String signature) {
        this.id = id;
        this.signature = signature;
    }

    public SignHashData(String signNo, String signature, String summary) {
        this(signNo, signature);
        this.summary = summary;
    }

    public String getSignature() {
        return signature;
    }

    public String getSummary() {
        return summary;
    }
}
