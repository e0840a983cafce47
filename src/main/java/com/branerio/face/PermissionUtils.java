/*
 * Checking and requesting are passed on to the facesign utility, with the caller's request code so
 * the permission result can be matched.
 */
package com.branerio.face;

import android.Manifest;
import android.app.Activity;

/**
 * The liveness check's permissions: camera and microphone.
 */
public class PermissionUtils {
    public static String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        return com.branerio.sdk.facesign.utils.PermissionUtils.checkAndRequest(activity, requestCode, permissions);
    }
}
