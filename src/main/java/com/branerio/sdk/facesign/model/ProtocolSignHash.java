package com.branerio.sdk.facesign.model;

/**
 * The hash of an agreement to sign with the certificate certUuid.
 */
public class ProtocolSignHash {
    private String uuid;
    private String certUuid;
    private String signHash;

    public String getUuid() {
        return uuid;
    }

    public String getCertUuid() {
        return certUuid;
    }

    public String getSignHash() {
        return signHash;
    }
}
