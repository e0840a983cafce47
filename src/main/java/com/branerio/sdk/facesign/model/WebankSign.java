/*
 * Read-only bean of ten strings for starting a face check: the app and request data (appId,
 * version, nonceStr, sign), the user (userId, name, idNo) and the order's ids (orderNo, uuid,
 * vdUuid). Nothing in the class sets them, so a plain new instance holds nulls.
 */
package com.branerio.sdk.facesign.model;

/**
 * What the server hands over to start a face check.
 */
public class WebankSign {
    private String appId;
    private String version;
    private String nonceStr;
    private String userId;
    private String sign;
    private String vdUuid;
    private String uuid;
    private String orderNo;
    private String name;
    private String idNo;

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public String getVdUuid() {
        return vdUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }
}
