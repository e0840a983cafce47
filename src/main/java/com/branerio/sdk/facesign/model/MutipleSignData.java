/*
 * Plain holder of a batch-signing task, read only through getters. It holds a protocol status and
 * the signing certificate's uuid and id, with one id and hash entry for each file to sign.
 */
package com.branerio.sdk.facesign.model;

import java.util.List;

/**
 * A gateway batch-signing task.
 */
public class MutipleSignData {
    private int protocolStatus;
    private ManyFileSignInfoBean manyFileSignInfo;

    public int getProtocolStatus() {
        return protocolStatus;
    }

    public ManyFileSignInfoBean getManyFileSignInfo() {
        return manyFileSignInfo;
    }

    public static class ManyFileSignInfoBean {
        private String signCertUuid;
        private String signCertId;
        /**
         * One entry per file, pairing its id with the hash to sign. Like every field here, it has
         * no initialiser, so it is null until it is filled.
         */
        private List<FileDetailTransfersBean> fileDetailTransfers;

        public String getSignCertUuid() {
            return signCertUuid;
        }

        public String getSignCertId() {
            return signCertId;
        }

        public List<FileDetailTransfersBean> getFileDetailTransfers() {
            return fileDetailTransfers;
        }

        public static class FileDetailTransfersBean {
            private String id;
            private String signHash;

            public String getId() {
                return id;
            }

            public String getSignHash() {
                return signHash;
            }
        }
    }
}
