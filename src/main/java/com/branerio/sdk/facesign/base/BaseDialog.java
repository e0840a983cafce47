/*
 * Base dialog that pairs itself with a presenter: the constructor stores the context and asks the
 * subclass for its presenter, and onCreate builds the view, runs the subclass setup hooks, then
 * starts the presenter. It also implements the DialogView callbacks a presenter uses to reach the
 * host context, show toasts and run code on the UI thread.
 */
package com.branerio.sdk.facesign.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public abstract class BaseDialog<T extends Startable> extends Dialog implements DialogView {

    public T presenter;
    public View contentView;

    public Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        // Runs during construction, so subclass fields are not yet initialized; context must
        // already be set because BasePresenter reads it through getHostContext.
        presenter = createPresenter();
    }

    protected abstract T createPresenter();

    protected abstract View createContentView();

    protected abstract void initViews(View content);

    protected void onContentReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views exist before initViews, and start runs last so the presenter sees a
        // ready UI.
        contentView = createContentView();
        setContentView(contentView);
        initViews(contentView);
        onContentReady();
        presenter.start();
    }

    public String getStringById(int id) {
        if (context != null) {
            return context.getString(id);
        }
        return null;
    }

    @Override
    public Context getHostContext() {
        return context;
    }


    @Override
    public void showToast(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
            } else {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }

    @Override
    public void postToUi(Runnable runnable) {
        if (contentView != null) {
            contentView.post(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

}
