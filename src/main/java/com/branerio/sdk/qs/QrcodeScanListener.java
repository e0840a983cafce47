package com.branerio.sdk.qs;

public interface QrcodeScanListener {
    /** results[0] is the scanned text, or null when nothing was scanned. */
    void onFinish(Object... results);
}
