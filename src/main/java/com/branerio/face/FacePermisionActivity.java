/*
 * Checks the permissions in PermissionUtils.PERMISSIONS under request code 3 and opens
 * CameraLivingActivity once every one of them is granted, closing itself afterwards. If any
 * permission is denied, a dialog offers the app's settings screen or closing this activity.
 */
package com.branerio.face;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import org.wysaid.library.R;

/**
 * 权限申请界面
 */
public class FacePermisionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Launches this screen from any context with a plain intent.
     */
    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, FacePermisionActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdca_face_permision);
        // When everything is already granted, the camera screen opens at once; otherwise this
        // activity stays open and the result for request code 3 is handled in
        // onRequestPermissionsResult.
        boolean isPermissionOk = PermissionUtils.checkPermissions(FacePermisionActivity.this, 3, PermissionUtils.PERMISSIONS);
        if (isPermissionOk) {
            startActivity(new Intent(FacePermisionActivity.this, CameraLivingActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (3 == requestCode) {
            // A single denial shows the settings dialog and stops. An empty grantResults array
            // (an interrupted request) closes this activity.
            if (grantResults.length == 0) {
                finish();
                return;
            }
            // The first result that is not PERMISSION_GRANTED decides the outcome; remaining
            // results are not checked.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("你需要开启读写文件,录音和摄像头等权限");
                    dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(FacePermisionActivity.this);
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dialog.show();
                    return;
                }
            }
            // Reached only when every result is granted.
            startActivity(new Intent(FacePermisionActivity.this, CameraLivingActivity.class));
            finish();
        }
    }

    /**
     * 启动应用的设置
     */
    public void openAppSettings(Context context) {
        // Opens this app's details page in system settings in a new task; any failure to start it,
        // such as no matching settings activity, is swallowed and nothing happens.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This action string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
