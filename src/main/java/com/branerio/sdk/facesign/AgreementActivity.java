/*
 * Shows the protocol agreement in a WebView and reports the user's agree or disagree choice to
 * PinManager. onCreate calls onDialogDismissed, which sets up the toolbar and the tappable error
 * text, then loadAgreement fetches the Protocol through CertApi. On success, setupWebView
 * configures the view, installs page callbacks, wires both buttons and loads the protocol's
 * content URL. The page callbacks share pageLoaded, mainFrameFailed and timer: a timeout shows the
 * error text, and a finish without a main-frame error hides it and sets pageLoaded, which both
 * buttons require. The "jump" extra changes what back, agree and disagree do.
 */
package com.branerio.sdk.facesign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.model.JumpSignEvent;
import com.branerio.sdk.facesign.model.Protocol;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinManager;
import com.branerio.sdk.facesign.utils.DialogUtils;
import com.branerio.sdk.facesign.view.WebProgressListenerView;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class AgreementActivity extends BaseActivity {

    /**
     * Parsed from the server response in loadAgreement and null until then. Whether it is set
     * decides if tapping the error text reloads the content URL or fetches the protocol again.
     */
    Protocol protocol;

    private WebProgressListenerView progressView;

    private TextView errorView;

    private Timer timer;
    /**
     * Delay in milliseconds from a page start to the first timeout check: 20000 ms is 20 s.
     */
    private long timeoutMillis = 20000;
    /**
     * Receives message 1 from the timeout task on the main looper, hides loading and shows the
     * error text. Nothing happens if the error view is not yet bound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (errorView != null) {
                    hideLoading();
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Becomes true after the first finish callback for a page with no main-frame error, and is
     * reset by the retry tap. Until it is true, agree and disagree only show a "still loading"
     * dialog.
     */
    private boolean pageLoaded = false;

    /**
     * Set when the main frame of the current page reports an error. Cleared on each page start.
     */
    private boolean mainFrameFailed = false;

    /**
     * Starts without the "jump" extra, so back and the toolbar button report a user cancel, and
     * the two buttons report a result through PinManager.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AgreementActivity.class);
        context.startActivity(starter);
    }

    /**
     * Starts with "jump" set to true: back skips the cancel report, agree also posts a
     * JumpSignEvent, and disagree just closes.
     */
    public static void startWithJump(Context context) {
        Intent starter = new Intent(context, AgreementActivity.class);
        starter.putExtra("jump", true);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdca_cert_activity_agreement);
        // Runs the same setup as a dismissed dialog, so on first creation the views are bound and
        // the protocol fetch starts.
        onDialogDismissed();
    }

    /**
     * Binds the views, hides the error text and starts a new protocol fetch. Each call issues
     * another CertApi request.
     */
    @Override
    public void onDialogDismissed() {
        initToolbar();
        progressView = (WebProgressListenerView) findViewById(R.id.web);
        errorView = findViewById(R.id.tv_error);
        errorView.setVisibility(View.INVISIBLE);
        // Tapping the error text retries. It clears pageLoaded, then reloads the known content URL
        // if the protocol arrived, or repeats the fetch if it did not. Any exception during the
        // retry is swallowed.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.INVISIBLE);
                try {
                    pageLoaded = false;
                    if (protocol != null) {
                        if (progressView != null) {
                            progressView.loadUrl(protocol.getContentUrl());
                        }
                    } else {
                        loadAgreement();
                    }
                } catch (Exception e) {

                }
            }
        });
        loadAgreement();
    }

    private void initToolbar() {
        try {
            // Both colors are strings from SdkManager. Color.parseColor throws on a value it
            // cannot parse, and the catch then keeps the layout's colors, while the back listener
            // below is still set.
            findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
            TextView textView = findViewById(R.id.tv_title);
            textView.setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without "jump", leaving through the toolbar back button reports the user-cancel
                // code 10003 to PinManager before closing.
                if(!getIntent().getBooleanExtra("jump", false)) {
                    PinManager.getInstance().notifyPinTime(SdkConstants.USER_CANCEL_CODE, null, 0);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reports the same cancel as the toolbar back button, so both ways out behave alike.
        if(!getIntent().getBooleanExtra("jump", false)) {
            PinManager.getInstance().notifyPinTime(SdkConstants.USER_CANCEL_CODE, null, 0);
        }
        super.onBackPressed();
    }

    private void setupWebView(String url) {
        // Scale 100 with a wide viewport and overview mode fits the page to the screen width at
        // first. Zoom stays possible, but its on-screen buttons are hidden below.
        progressView.setInitialScale(100);
        WebSettings settings = progressView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getPath());
        // The app cache lives in the app's cache directory and is capped at 5 * 1024 * 1024 =
        // 5,242,880 bytes.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        // From Honeycomb (API 11) a setting hides the zoom buttons. Older versions go through
        // reflection in hideZoomControls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        } else {
            hideZoomControls(progressView);
        }
        progressView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start shows loading and clears the main-frame flag, so an error from
                // the previous page does not block this one.
                showLoading(activityContext);
                mainFrameFailed = false;
                // A new Timer is made on each page start after the previous one is cancelled. The
                // field holds only the latest one, which the finish callbacks cancel.
                cancelTimer();
                timer = new Timer();
                //超时后页面仍未加载完成则显示错误提示
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: if progress is still 70 after 20 s, message 1 reaches
                                // the handler and the timer stops. At 100 no message is sent.
                                if (progressView.getProgress() < 100) {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                        });
                    }
                };
                // The first run comes after timeoutMillis, then it repeats every 1 ms until
                // cancelled.
                timer.schedule(task, timeoutMillis, 1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                // onPageFinished and the view's own loaded listener share this body. Each call
                // cancels the timer. Whichever fires first after a load without a main-frame error
                // hides the error; later calls do nothing more.
                cancelTimer();
                if(pageLoaded || mainFrameFailed) {
                    return;
                }
                if (errorView != null) {
                    errorView.setVisibility(View.INVISIBLE);
                }
                pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link loads in this same view. Returning true tells WebView the navigation
                // is handled here, so no outside browser opens.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any resource error shows the error text, but only a main-frame error sets the
                // flag that stops the finish callbacks from hiding it and from marking the page
                // loaded. Example: a failed image shows the error, then the finish hides it.
                if (request.isForMainFrame()) {
                    mainFrameFailed = true;
                }
                errorView.setVisibility(View.VISIBLE);
            }
        });

        // Runs the same body as onPageFinished on the view's own loaded signal, so whichever
        // arrives first updates the state.
        progressView.setOnPageLoadedListener(new WebProgressListenerView.OnPageLoadedListener() {
            @Override
            public void onPageLoaded() {
                hideLoading();
                cancelTimer();
                if(pageLoaded || mainFrameFailed) {
                    return;
                }
                if (errorView != null) {
                    errorView.setVisibility(View.INVISIBLE);
                }
                pageLoaded = true;
            }
        });
        progressView.loadUrl(url);

        // The button listeners are set only here, after a successful fetch. Each later successful
        // fetch sets them again.
        findViewById(R.id.bt_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!pageLoaded) {
                    showDialog(activityContext, "协议正在加载中", getString(R.string.gdca_main_button_ok));
                    return;
                }

                // With "jump", agreeing first posts a JumpSignEvent on the default EventBus, then
                // reports result 1 as in the plain flow.
                if (getIntent().getBooleanExtra("jump", false)) {
                    EventBus.getDefault().post(new JumpSignEvent());
                }
                finishWithResult(1);
            }
        });
        findViewById(R.id.bt_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pageLoaded) {
                    showDialog(activityContext, "协议正在加载中", getString(R.string.gdca_main_button_ok));
                    return;
                }

                // With "jump", disagreeing closes without a report. Otherwise it reports result 2.
                if (getIntent().getBooleanExtra("jump", false)) {
                    finish();
                } else {
                    finishWithResult(2);
                }
            }
        });

    }

    //通过反射隐藏旧版本WebView的缩放按钮
    private void hideZoomControls(View view) {
        try {
            // Replaces WebView's private mZoomButtonsController with one whose zoom controls are
            // gone. If the field is missing or access fails, the exception is printed and the
            // stock controls stay.
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }


    /**
     * The callback shows loading before the request and hides it after. Error or fail shows the
     * error text. A timeout opens a dialog whose retry fetches again. Exceptions thrown while
     * starting the request are swallowed.
     */
    private void loadAgreement() {
        try {
            CertApi.getProtocol(activityContext, new RequestCallBack() {
                @Override
                public void onAfter() {
                    hideLoading();
                }

                @Override
                public void onBefore() {
                    showLoading(activityContext);
                }

                @Override
                public void onTimeout(boolean isRetry, String msg) {
                    try {
                        DialogUtils.showDialog(null, activityContext.getResources().getString(R.string.gdca_timeout_msg),
                                activityContext.getResources().getString(R.string.gdca_button_cancel),
                                activityContext.getResources().getString(R.string.gdca_retry), new DialogAdapter() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming fetches again only when the callback allows a
                                        // retry; otherwise confirm does nothing here.
                                        if(isRetry) {
                                            loadAgreement();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(int id, Call call, Exception e) {
                    errorView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(int code, String msg) {
                    errorView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(ResponseContent content) throws JSONException {
                    // A response not marked successful leaves protocol null, loads no page and
                    // shows the tappable error text.
                    if (content.isSuccess()) {
                        Gson gson = new Gson();
                        // Gson parses the content string into a Protocol, whose content URL
                        // setupWebView then loads.
                        protocol = gson.fromJson(content.getContent(), Protocol.class);
                        setupWebView(protocol.getContentUrl());
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no timeout task posts to the handler after the activity is gone.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * The timer is null until the first page start. Cancel and purge drop its scheduled tasks, and
     * cancelling an already cancelled Timer has no further effect.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    private void finishWithResult(int result) {
        // Reports type 1 with the result as text ("1" agree, "2" disagree) and the protocol id.
        // The protocol is always set before the buttons that call this are wired.
        PinManager.getInstance().notifyPinTime(1, ""+result, protocol.getId());
        finish();
    }
}
