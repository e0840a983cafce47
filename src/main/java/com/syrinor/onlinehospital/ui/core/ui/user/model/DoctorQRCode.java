/*
 * Single public string field and no methods; no decoding of the image data happens here.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model;

public class DoctorQRCode {
    public String baseQRCode;// base64图片

}
