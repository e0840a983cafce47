/*
 * Checks runtime permissions and asks only for those not yet granted. The return value tells the
 * caller whether it may go on now or must wait for the answer.
 */
package com.branerio.sdk.facesign.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static String[] cameraPermissions = {Manifest.permission.CAMERA};

    /** True when all are granted; otherwise asks for the missing ones (onRequestPermissionsResult follows). */
    public static boolean checkAndRequest(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Collects each denied permission. An empty input array leaves the list empty and
            // returns true without asking for anything.
            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer arrives later with requestCode. false tells the caller to wait for it.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
