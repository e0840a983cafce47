package com.webank.wbcloudfaceverify2.ui;

/**
 * Stand-in for the cloud face-verification SDK's modes (com.webank.wbcloudfaceverify2).
 */
public class FaceVerifyStatus {
    public enum Mode {
        REFLECTION, ACT, ADVANCED
    }
}
