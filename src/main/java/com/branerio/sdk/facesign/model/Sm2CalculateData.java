/*
 * Read-only result of the server's first SM2 step: one signNo plus, for each file, a signHash with
 * its r1 and r2. There are no setters, so a plain new instance holds only nulls.
 */
package com.branerio.sdk.facesign.model;

import java.util.List;

/**
 * The server's first step of a two-party SM2 signature (Base64 values).
 */
public class Sm2CalculateData {
    private String signNo;
    private List<SignFileHashesBean> signFileHashes;

    public String getSignNo() {
        return signNo;
    }

    public List<SignFileHashesBean> getSignFileHashes() {
        return signFileHashes;
    }

    public static class SignFileHashesBean {
        private String signHash;
        private String r1;
        private String r2;

        public String getSignHash() {
            return signHash;
        }

        public String getR1() {
            return r1;
        }

        public String getR2() {
            return r2;
        }
    }
}
