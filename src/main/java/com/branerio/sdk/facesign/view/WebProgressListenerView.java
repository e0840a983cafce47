/*
 * Reports finished loads by installing a WebChromeClient that watches load progress.
 */
package com.branerio.sdk.facesign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that tells when its page has fully loaded.
 */
public class WebProgressListenerView extends WebView {
    public interface OnPageLoadedListener {
        void onPageLoaded();
    }

    public WebProgressListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageLoadedListener(final OnPageLoadedListener listener) {
        // Replaces any chrome client set earlier. Setting a new listener replaces this one, and
        // onPageLoaded runs on each progress report of 100.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100 && listener != null) listener.onPageLoaded();
            }
        });
    }
}
