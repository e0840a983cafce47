/*
 * Collects a new PIN in two steps by launching this same activity twice. The first instance, with
 * a null "pinCode" extra, takes the new PIN and starts a second instance that carries it as
 * "pinCode" along with "uuid" and "oldpin". The second instance checks that the re-entered PIN
 * matches, requests storage permission, and then calls PinVerifier.resetPin. The result arrives in
 * PinCallback.onPinCreated, and on success it reports 1 to PinManager and posts a PinFinishEvent.
 * Every registered screen, including both instances of this one, finishes when that event arrives.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.utils.AppContext;
import com.branerio.sdk.facesign.utils.AppPermissionUtil;
import com.branerio.sdk.facesign.utils.KeyboardBinder;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.facesign.view.MyKeyboardView;
import com.branerio.sdk.facesign.view.PinInputView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinResetActivity extends BaseActivity {
    private MyKeyboardView dialogDigitGrid;
    private PinInputView dialogInputView;
    private PinVerifier pinResetter;


    /**
     * A null pincode selects the first-entry step; a non-null one selects the confirmation step,
     * which compares against it.
     */
    public static void start(Context context, String pincode,String voucherId,String oldpin) {
        Intent starter = new Intent();
        starter.setClass(context, PinResetActivity.class);
        starter.putExtra("pinCode", pincode);
        starter.putExtra("uuid", voucherId);
        starter.putExtra("oldpin", oldpin);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that the first-step instance, still in the back stack, also receives
        // the PinFinishEvent posted by the second instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.gdca_pin_activity_setting);
        // The listener is wired before pinResetter is assigned, which is safe because a PIN can
        // only complete through user input after onCreate has returned.
        onDialogDismissed();
        pinResetter = new PinVerifier(new PinVerifier.PinCallback() {

            @Override
            public void onPinCreated(String result, String pin) {
                // A null or empty result counts as failure; loading is hidden only on this branch,
                // while on success onDestroy hides it as the screen finishes.
                if(StringUtils.isEmpty(result)){
                    hideLoading();
                    showDialog(activityContext,"PIN修改失败",getString(R.string.gdca_main_button_ok));
                }else {
                    // 1 is the success code reported to PinManager, whereas 10003 is sent on
                    // cancellation.
                    PinManager.getInstance().notifyPinCheck(1);
                    // The event reaches both reset instances and any PinCheckValidActivity still
                    // registered, and each of them finishes.
                    EventBus.getDefault().post(new PinFinishEvent());
                }

            }

            // Left empty because this screen only uses the result of resetPin.
            @Override
            public void onPinVerified(String content) {

            }

        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PinFinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the spinner that was shown before resetPin when the success path ends by
        // finishing.
        hideLoading();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDialogDismissed() {
        setupToolbar();
        initTips();
        dialogDigitGrid = findViewById(R.id.keyboard_view);
        dialogInputView = findViewById(R.id.pinInput);
        dialogInputView.setListener(new PinInputView.OnPinChangeListener() {
            @Override
            public void onPinComplete(StringBuilder code) {
                final String input = code.toString();
                final String firstPin = getIntent().getStringExtra("pinCode");
                // On the first step, typing 123456 starts a second instance with pinCode "123456";
                // this instance is not finished and stays beneath it.
                if (firstPin==null){
                    PinResetActivity.start(activityContext,input,getIntent().getStringExtra("uuid"),getIntent().getStringExtra("oldpin"));
                }else {
                    // The re-entered PIN must equal pinCode exactly; for example, 123465 against
                    // 123456 shows the mismatch tip and sends no request.
                    if (firstPin.equals(dialogInputView.getBuilder().toString())){
                        // resetPin runs only after storage permission is granted.
                        AppPermissionUtil.requestPermissions(activityContext, AppPermissionUtil.STORAGE, new AppPermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // This spinner is hidden by the failure branch of onPinCreated or
                                // by onDestroy.
                                showLoading(activityContext);
                                pinResetter.resetPin(activityContext,getIntent().getStringExtra("uuid"), getIntent().getStringExtra("oldpin"),firstPin);
                            }

                            @Override
                            public void onDenied() {
                                // On denial the dialog offers to open the app settings; cancelling
                                // it does nothing, so the user stays on the confirmation screen.
                                showConfirmDialog(activityContext, getString(R.string.gdca_dialog_title),getString(R.string.gdca_tip_file_permisson),
                                        getString(R.string.gdca_button_cancel), getString(R.string.gdca_main_button_ok),
                                        new DialogAdapter() {
                                            @Override
                                            public void onConfirm() {
                                                // 打开设置页面
                                                AppContext.openAppSettings(activityContext);
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });


                            }
                        });
                    }else {
                        showDialog(activityContext,getString(R.string.gdca_tip_pin_check),getString(R.string.gdca_main_button_ok));
                    }
                }
            }

            @Override
            public void onPinChanged(StringBuilder code) {
                // ignore
            }
        });

        new KeyboardBinder(this, dialogInputView, dialogDigitGrid);
    }

    private void initTips(){
        TextView tvTitle = findViewById(R.id.tv_tips);
        TextView tvtoolbar = findViewById(R.id.tv_title);
        tvtoolbar.setText(getString(R.string.gdca_title_edit_pin));
        Button next = findViewById(R.id.bt_next);
        // The button is hidden in both steps, because entry advances through onPinComplete; its
        // text is still set for each step.
        next.setVisibility(View.GONE);
        // The same null pinCode test that drives onPinComplete picks the prompt text for the step.
        if (getIntent().getStringExtra("pinCode") ==null){
            tvTitle.setText(getString(R.string.gdca_tips_edit_new_pin));
            next.setText(getString(R.string.gdca_text_next));
        }else {
            tvTitle.setText(getString(R.string.gdca_tips_edit_new_pin_check));
            next.setText(getString(R.string.gdca_text_finish));
        }

    }


    private void setupToolbar() {
        // 设置 Toolbar 背景色
        try {
            View toolbarContainer = findViewById(R.id.toolbar);
            toolbarContainer.setBackgroundColor(Color.parseColor(SdkManager.navBarColor));

            // 设置标题文字颜色
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        } catch (Exception e) {

        }


        findViewById(R.id.rl_back).setOnClickListener(v->{
            // Only the first step reports a cancellation; closing the confirmation step returns to
            // the first-step instance, so the flow goes on.
            if (getIntent().getStringExtra("pinCode") ==null){
                PinManager.getInstance().notifyPinCheck(10003);
            }
            finish();
        });


    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back button: 10003 is reported only from the first-entry step.
        if (getIntent().getStringExtra("pinCode") ==null){
            PinManager.getInstance().notifyPinCheck(10003);
        }
        super.onBackPressed();
    }
}
