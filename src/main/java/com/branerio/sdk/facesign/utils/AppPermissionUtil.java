package com.branerio.sdk.facesign.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * The storage permission the key store once needed; from Android 10 on the app's own files need none.
 */
public class AppPermissionUtil {
    public static String[] STORAGE = Build.VERSION.SDK_INT >= 29 ? new String[0]
            : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** Granted at once when held; otherwise asks for them and reports a denial, so the user can go to the settings. */
    public static void requestPermissions(Context context, String[] permissions, PermissionCallback callback) {
        if (!(context instanceof Activity) || PermissionUtils.checkAndRequest((Activity) context, 1, permissions)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
