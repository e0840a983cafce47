package com.branerio.sdk.facesign.certification;

/**
 * The identity checks the SDK may be built with; BuildConfig.SDK_MODULES names the one it has.
 */
public enum IdentityMode {
    Ocr, OcrOrFaceplus, OcrAndWebank, OcrAndFaceplus
}
