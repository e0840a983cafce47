package com.branerio.sdk.facesign;

import android.content.Context;

/**
 * A result listener that is also told of the PIN dialog: status 1 when it is shown, 2 when the PIN
 * is confirmed.
 */
public interface GdcaSignListener extends GdcaResultListener {
    void onPinInputStatus(Context context, int status);
}
