/*
 * Asks for the current PIN of the voucher named by the "uuid" extra and checks it locally through
 * PinVerifier.verify. A correct PIN opens PinResetActivity with that PIN as the old PIN, and this
 * screen then closes. Leaving through the system back key or the toolbar back button reports 10003
 * through PinManager.notifyPinCheck. While the screen is alive it is registered on the default
 * EventBus, and it finishes whenever a PinFinishEvent arrives.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.utils.KeyboardBinder;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.branerio.sdk.facesign.view.MyKeyboardView;
import com.branerio.sdk.facesign.view.PinInputView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinCheckValidActivity extends BaseActivity {
    private PinVerifier signer;
    private MyKeyboardView dialogDigitGrid;
    private PinInputView dialogInputView;

    /**
     * The voucher id is stored under the "uuid" key, and onPinComplete reads it back from the
     * intent both to verify and to forward it.
     */
    public static void start(Context context, String voucherId) {
        Intent starter = new Intent();
        starter.setClass(context, PinCheckValidActivity.class);
        starter.putExtra("uuid", voucherId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdca_pin_activity_check_valid);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after setContentView because it looks up views by id, and those lookups would
        // return null before the layout is set.
        onDialogDismissed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        // 10003 is the code this screen reports on cancellation, the same code the toolbar back
        // button sends.
        PinManager.getInstance().notifyPinCheck(10003);
        super.onBackPressed();
    }

    @Override
    public void onDialogDismissed() {
        setupToolbar();
        dialogDigitGrid = findViewById(R.id.dialog_grid);
        // Built without a callback because only the synchronous verify result is used on this
        // screen.
        signer = new PinVerifier();
        dialogInputView = findViewById(R.id.pinInput);

        dialogInputView.setListener(new PinInputView.OnPinChangeListener() {
            @Override
            public void onPinComplete(StringBuilder code) {
                // verify returns a boolean for the typed code; on success the reset screen is
                // started with a null pinCode, so it opens in its first-entry step, and the typed
                // code is passed as oldpin.
                if (signer.verify(activityContext,getIntent().getStringExtra("uuid"),code.toString())){
                    PinResetActivity.start(activityContext,null,getIntent().getStringExtra("uuid"),code.toString());
                    // Finishing here means backing out of the reset flow does not return to this
                    // check screen.
                    finish();
                }else {
                    showDialog(activityContext,"PIN码错误",getString(R.string.gdca_main_button_ok));
                }
            }

            @Override
            public void onPinChanged(StringBuilder code) {
                // ignore
            }
        });

        // Links the digit grid to the PIN input so key presses fill it; the binder instance is not
        // kept in a field.
        new KeyboardBinder(this, dialogInputView, dialogDigitGrid);
    }

    private void setupToolbar() {
        // 设置 Toolbar 背景色
        try {
            View toolbarContainer = findViewById(R.id.toolbar);
            // parseColor throws on a malformed color string, and the catch leaves the layout's
            // default colors in place.
            toolbarContainer.setBackgroundColor(Color.parseColor(SdkManager.navBarColor));

            // 设置标题文字颜色
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        } catch (Exception e) {

        }

        // Set outside the try, so the back button still works when color parsing fails.
        findViewById(R.id.rl_back).setOnClickListener(v->{
            PinManager.getInstance().notifyPinCheck(10003);
            finish();
        });


    }


    /**
     * Delivered on the main thread, so finish() runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PinFinishEvent event) {
        finish();
    }
}
