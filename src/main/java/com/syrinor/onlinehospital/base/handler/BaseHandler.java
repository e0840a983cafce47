package com.syrinor.onlinehospital.base.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner weakly and hands it to handleMessage(owner, msg).
 */
public abstract class BaseHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public BaseHandler(T owner) {
        super(Looper.getMainLooper());
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        handleMessage(mOwner.get(), msg);
    }

    public abstract void handleMessage(T t, Message msg);
}
