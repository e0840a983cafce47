package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * The device's identity. The device id is made once and kept, since keys are bound to it; the
 * medium (the device as a signing medium) is that id.
 */
public class DeviceInfo {

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("gdca_device", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static String getMedium(Context context) {
        return getDeviceId(context);
    }

    public static String getSeed(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceInfo(Context context) {
        return getBrand() + "_" + getModel() + "_" + getDeviceId(context);
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
