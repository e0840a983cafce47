package com.branerio.sdk.facesign.model;

/**
 * A CA login task: the text to confirm and the hash to sign.
 */
public class CaTaskData {
    private String confirmMsg;
    private SignInfoBean signInfo;

    public String getConfirmMsg() {
        return confirmMsg;
    }

    public SignInfoBean getSignInfo() {
        return signInfo;
    }

    public static class SignInfoBean {
        private String id;
        private String signHash;
        private String signCertUuid;

        public String getId() {
            return id;
        }

        public String getSignHash() {
            return signHash;
        }

        public String getSignCertUuid() {
            return signCertUuid;
        }
    }
}
