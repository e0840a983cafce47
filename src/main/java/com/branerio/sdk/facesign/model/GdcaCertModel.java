package com.branerio.sdk.facesign.model;

/**
 * A certificate as the server describes it (getCertInfo and the SM2 issue calls). Certificates are
 * Base64 DER.
 */
public class GdcaCertModel {
    private String uuid;
    private String keyId;
    private String keytype;
    private String signCert;
    private String encryptCert;
    private String encryptCertSerial;
    private String cryptPrivKey;

    public String getUuid() {
        return uuid;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getKeytype() {
        return keytype;
    }

    public String getSignCert() {
        return signCert;
    }

    public String getEncryptCert() {
        return encryptCert;
    }

    public String getEncryptCertSerial() {
        return encryptCertSerial;
    }

    public String getCryptPrivKey() {
        return cryptPrivKey;
    }
}
