/*
 * Makes sure the camera permissions are held before handing uniqueID on to PictureUploadActivity.
 * start carries the ID in the "uniqueID" intent extra. onCreate asks PermissionUtils to check and
 * request the permissions with request code 4, and when that returns true it forwards at once.
 * Otherwise the system answer arrives in onRequestPermissionsResult, which forwards on a full
 * grant or shows a dialog offering the app settings.
 */
package com.branerio.sdk.facesign.identity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.certification.PictureUploadActivity;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.utils.AppContext;
import com.branerio.sdk.facesign.utils.PermissionUtils;

/**
 * 权限申请提示
 *
 */
public class PermisionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static void start(Context context,String uniqueID) {
        context.startActivity(new Intent(context, PermisionActivity.class).putExtra("uniqueID",uniqueID));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdca_identity_permision);
        // Request code 4 must match the check in onRequestPermissionsResult, or the grant result
        // would be ignored.
        if(PermissionUtils.checkAndRequest(PermisionActivity.this,4,PermissionUtils.cameraPermissions)){
            PictureUploadActivity.start(PermisionActivity.this, this.getIntent().getStringExtra("uniqueID"));
            // Finishing removes this screen from the back stack, so Back from the upload screen
            // does not return to it.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (4 == requestCode) {
            boolean all = grantResults.length > 0;
            // An empty grantResults array (an interrupted request) leaves all false, so it is not
            // treated as everything granted.
            for (int result : grantResults) {
                if (PackageManager.PERMISSION_GRANTED != result) {
                    all = false;
                    break;
                }
            }
            // Example: grants of {GRANTED, DENIED} set all to false at the second entry, so the
            // dialog is shown instead of forwarding.
            if (all == true) {
                PictureUploadActivity.start(PermisionActivity.this, this.getIntent().getStringExtra("uniqueID"));
                finish();
            } else {
                // On denial this activity stays open; Cancel does nothing, and Confirm only opens
                // the app's system settings.
                showConfirmDialog(PermisionActivity.this, getString(R.string.gdca_dialog_title), getString(R.string.gdca_tip_handsign_permisson)
                        , getString(R.string.gdca_button_cancel), getString(R.string.gdca_main_button_ok), new DialogAdapter() {
                            @Override
                            public void onConfirm() {
                                AppContext.openAppSettings(activityContext);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
    }

}
