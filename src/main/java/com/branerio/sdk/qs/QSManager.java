package com.branerio.sdk.qs;

import android.content.Context;

/**
 * The QR code scan. The scanner is the camera, a device not had here: a scan hands on what it saw,
 * which is nothing.
 */
public class QSManager {
    private static final QSManager instance = new QSManager();

    public static QSManager getInstance() {
        return instance;
    }

    public void requestQrcode(Context context, int requestCode, QrcodeScanListener listener) {
        listener.onFinish((Object) null);
    }
}
