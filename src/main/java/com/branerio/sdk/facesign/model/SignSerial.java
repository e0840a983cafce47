/*
 * Carries one signing serial as a mutable bean: the certificate fields that pick which key signs,
 * a protocolStatus, and a list pairing each file's id with the hash to be signed. The getters and
 * setters do nothing beyond reading and storing the fields.
 */
package com.branerio.sdk.facesign.model;

import java.util.List;

/**
 * A signing serial: the certificate to sign with and the hashes of its files.
 */
public class SignSerial {
    private int result;
    private String certType;
    private int docVersion;
    private String signCertUuid;
    private String signCertId;
    /**
     * Takes PinMode's type values, 1 for AUTO_PIN and 2 for HAND_PIN, as PinMode describes.
     */
    private int protocolStatus;
    /**
     * Null until set; the getter hands back the stored list itself, so callers share it and can
     * change it.
     */
    private List<FileSignHashTransferListBean> fileSignHashTransferList;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public int getDocVersion() {
        return docVersion;
    }

    public void setDocVersion(int docVersion) {
        this.docVersion = docVersion;
    }

    public String getSignCertUuid() {
        return signCertUuid;
    }

    public void setSignCertUuid(String signCertUuid) {
        this.signCertUuid = signCertUuid;
    }

    public void setSignCertId(String signCertId) {
        this.signCertId = signCertId;
    }

    public void setProtocolStatus(int protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public List<FileSignHashTransferListBean> getFileSignHashTransferList() {
        return fileSignHashTransferList;
    }

    public void setFileSignHashTransferList(List<FileSignHashTransferListBean> fileSignHashTransferList) {
        this.fileSignHashTransferList = fileSignHashTransferList;
    }

    /**
     * One file's entry, pairing an id with the hash that is signed for it, both kept as plain
     * strings.
     */
    public static class FileSignHashTransferListBean {
        private String id;
        private String hash;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }
}
