/*
 * Verifies an SMS code for a voucher before a PIN operation can go on. On creation it requests a
 * code and starts a 60-second countdown on the resend label. The "type" extra chooses the API
 * pair: 1 uses issueCertSmsCode with validateSmsCodePartner, and 2 uses issueOrgCertSmsCode with
 * validateOrgSmsCode. The "uuid" from the issue response is kept and sent back with the typed
 * code, and a successful validation passes the returned "smsCodeValidUuid" to
 * PinManager.notifySms(1, id) and closes the screen. Backing out reports 10003 with a null id.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.CountDownHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PinSMSActivity extends BaseActivity {
    /**
     * Stays null until an issue response carrying "uuid" is parsed, and the next button refuses to
     * submit while it is null.
     */
    private String uuid;
    private TextView tvCode;
    private EditText etCode;
    private Button btnNext;
    /**
     * Replaced with a new helper on every requestCode call, and cancelled in onDestroy.
     */
    private CountDownHelper countDownHelper;
    /**
     * Defaults to 1; with any value other than 1 or 2, requestCode only runs the countdown and
     * submitCode sends nothing.
     */
    private int codeType = 1;


    /**
     * type chooses which issue and validate endpoints the screen uses, as described for codeType.
     */
    public static void start(Context context, String voucherId,int type) {
        Intent starter = new Intent(context, PinSMSActivity.class);
        starter.putExtra("voucherId", voucherId).putExtra("type", type);
        context.startActivity(starter);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where requestCode never created a helper.
        if (countDownHelper!=null){
            countDownHelper.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdca_pin_activity_sms);

        // Views must be bound before requestCode runs, because its countdown writes to tvCode and
        // disables it.
        onDialogDismissed();

        String voucherId =  getIntent().getStringExtra("voucherId");
        // Must be read before requestCode, which branches on it; a missing extra falls back to 1.
        codeType = getIntent().getIntExtra("type",1);
        requestCode(voucherId);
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
            // 10003 with a null id tells PinManager the SMS step was cancelled.
            PinManager.getInstance().notifySms(10003,null);
            finish();
        });


    }

    @Override
    public void onBackPressed() {
        PinManager.getInstance().notifySms(10003,null);
        super.onBackPressed();
    }

    @Override
    public void onDialogDismissed() {
        super.onDialogDismissed();
        setupToolbar();
        btnNext = findViewById(R.id.bt_next);
        tvCode = findViewById(R.id.tv_code);
        etCode = findViewById(R.id.et_code);
        // Re-requests a code for the same voucher; the label is disabled during the countdown, so
        // it can be tapped only after onFinish enables it again.
        tvCode.setOnClickListener(v->{
            requestCode(getIntent().getStringExtra("voucherId"));
        });
        btnNext.setOnClickListener(v->{
            // A null uuid means no issue response has supplied one yet, so there is nothing to
            // validate against.
            if (uuid == null){
                showDialog(activityContext,getString(R.string.gdca_tip_get_code),getString(R.string.gdca_main_button_ok));
                return;
            }
            String code = etCode.getText().toString();
            if (StringUtils.isEmpty(code)){
                showDialog(activityContext,getString(R.string.gdca_hint_input_rev_code),getString(R.string.gdca_main_button_ok));
                return;
            }
            // Runs only when a code has been issued and the typed code is non-empty.
            submitCode(code);
        });

    }

    private void submitCode(String code){
        try {
            // Both branches handle results in the same way and differ only in the CertApi validate
            // call.
            if (codeType == 1){
                // Sends the issue uuid, the typed code and the voucher id; onBefore and onAfter
                // wrap the request with the loading indicator.
                CertApi.validateSmsCodePartner(activityContext,uuid, code, getIntent().getStringExtra("voucherId"),new RequestCallBack() {
                    @Override
                    public void onTimeout(boolean needRetry, String msg) {
                        showDialog(activityContext,msg,getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onBefore() {
                        showLoading(activityContext);
                    }

                    @Override
                    public void onError(int code, Call call, Exception e) {
                        showDialog(activityContext,e.getMessage(),getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        showDialog(activityContext,msg,getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onSuccess(ResponseContent response) throws JSONException {
                        if (response.isSuccess()){
                            try {
                                JSONObject json = new JSONObject(response.getContent());
                                // opt returns null when the key is absent; in that case nothing
                                // happens, so the screen stays open with no message.
                                if (json.opt("smsCodeValidUuid")!=null){
                                    // toString turns the JSON value into text whether the server
                                    // sent it as a string or as a number.
                                    String smscodeid = json.opt("smsCodeValidUuid").toString();
                                    // 1 is the success code, sent together with the validation id
                                    // before the screen closes.
                                    PinManager.getInstance().notifySms(1,smscodeid);
                                    finish();
                                }
                            }catch (Exception e){
                                // A content body that is not valid JSON is shown to the user as a
                                // dialog with the exception message.
                                showDialog(activityContext,e.getMessage(),getString(R.string.gdca_main_button_ok));
                            }
                        }else {
                            showDialog(activityContext,response.getMessage(),getString(R.string.gdca_main_button_ok));
                        }
                    }
                });
            }else if (codeType == 2){
                // Same handling as type 1, but using the organisation validation endpoint.
                CertApi.validateOrgSmsCode(activityContext,uuid, code, getIntent().getStringExtra("voucherId"),new RequestCallBack() {
                    @Override
                    public void onTimeout(boolean needRetry, String msg) {
                        showDialog(activityContext,msg,getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onBefore() {
                        showLoading(activityContext);
                    }

                    @Override
                    public void onError(int code, Call call, Exception e) {
                        showDialog(activityContext,e.getMessage(),getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        showDialog(activityContext,msg,getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onSuccess(ResponseContent response) throws JSONException {
                        if (response.isSuccess()){
                            try {
                                JSONObject json = new JSONObject(response.getContent());
                                if (json.opt("smsCodeValidUuid")!=null){
                                    String smscodeid = json.opt("smsCodeValidUuid").toString();
                                    PinManager.getInstance().notifySms(1,smscodeid);
                                    finish();
                                }
                            }catch (Exception e){
                                showDialog(activityContext,e.getMessage(),getString(R.string.gdca_main_button_ok));
                            }
                        }else {
                            showDialog(activityContext,response.getMessage(),getString(R.string.gdca_main_button_ok));
                        }
                    }
                });
            }

        } catch (JSONException e) {
            // The CertApi calls can throw JSONException; it is only printed, so the user sees no
            // dialog.
            e.printStackTrace();
        }

    }


    private void requestCode(String voucherId){
        try {
            // 60000 ms in total with 1000 ms ticks gives about 60 updates of the resend label.
            countDownHelper = new CountDownHelper(60000L, 1000L);
            countDownHelper
                    .setListener(new CountDownHelper.CountDownListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division of the remaining milliseconds gives whole seconds;
                            // for example, 59400 ms is shown as 59.
                            tvCode.setText( String.format(getResources().getString(R.string.gdca_bt_code_count), millisUntilFinished / 1000));

                        }

                        @Override
                        public void onFinish() {
                            // Restores the resend label text and makes it tappable again.
                            tvCode.setText(getResources().getString(R.string.gdca_bt_code));
                            tvCode.setEnabled(true);

                        }
                    });
            // This check always passes, because the helper was just constructed above.
            if (countDownHelper != null) {
                // Disabled before the countdown starts so the resend label cannot be tapped while
                // it runs.
                tvCode.setEnabled(false);
                countDownHelper.start();
            }
            // The countdown is already running when the request is sent, so timeouts, errors and
            // failures only show a dialog and leave it running; only a response that is not a
            // success ends it early.
            if (codeType ==1){
                CertApi.issueCertSmsCode(activityContext,voucherId, new RequestCallBack() {
                    @Override
                    public void onTimeout(boolean needRetry, String msg) {
                        showDialog(activityContext,msg,getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onError(int code, Call call, Exception e) {
                        showDialog(activityContext,e.getMessage(),getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        showDialog(activityContext,msg,getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onSuccess(ResponseContent responseContent) {
                        if (responseContent.isSuccess()){
                            try {
                                JSONObject json = new JSONObject(responseContent.getContent());
                                // With the null fallback, a response without "uuid" leaves the
                                // field null, so the next button keeps asking the user to get a
                                // code; each new response overwrites the previous value.
                                PinSMSActivity.this.uuid = json.optString("uuid",null);
                                Toast.makeText(PinSMSActivity.this,getString(R.string.gdca_tip_check_message),Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                // A parse failure is only printed, and uuid keeps whatever value
                                // it had before.
                                e.printStackTrace();
                            }

                        }else {
                            showDialog(activityContext,responseContent.getMessage(),getString(R.string.gdca_main_button_ok));
                            if (countDownHelper != null) {

                                // Called by hand so the countdown ends at once on a rejected
                                // request; cancel then stops any remaining ticks.
                                countDownHelper.onFinish();
                                countDownHelper.cancel();

                            }
                        }

                    }
                });
            }else if (codeType ==2){
                // Type 2 asks the organisation endpoint for the code and handles the response the
                // same way as type 1.
                CertApi.issueOrgCertSmsCode(activityContext,voucherId, new RequestCallBack() {
                    @Override
                    public void onTimeout(boolean needRetry, String msg) {
                        showDialog(activityContext,msg,getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onError(int code, Call call, Exception e) {
                        showDialog(activityContext,e.getMessage(),getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        showDialog(activityContext,msg,getString(R.string.gdca_main_button_ok));
                    }

                    @Override
                    public void onSuccess(ResponseContent responseContent) {
                        if (responseContent.isSuccess()){
                            try {
                                JSONObject json = new JSONObject(responseContent.getContent());
                                PinSMSActivity.this.uuid = json.optString("uuid",null);
                                Toast.makeText(PinSMSActivity.this,getString(R.string.gdca_tip_check_message),Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else {
                            showDialog(activityContext,responseContent.getMessage(),getString(R.string.gdca_main_button_ok));
                            if (countDownHelper != null) {
                                countDownHelper.onFinish();
                                countDownHelper.cancel();
                            }
                        }

                    }
                });
            }

        } catch (JSONException e) {
            // Only printed; the countdown started above keeps running.
            e.printStackTrace();
        }



    }
}
