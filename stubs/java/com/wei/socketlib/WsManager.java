// Stand-in for the WsManager library: a WebSocket on OkHttp that reconnects after a failure, up to the number of times given
package com.wei.socketlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WsManager {
    /** the values of getCurrentStatus() */
    public static final int DISCONNECTED = -1, CONNECTING = 0, CONNECTED = 1, RECONNECT = 2;
    private static final long RECONNECT_DELAY = 5000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    private final String wsUrl;
    private final boolean needReconnect;
    private final int reconnectNum;
    private WsStatusListener listener;
    private WebSocket webSocket;
    private volatile int currentStatus = DISCONNECTED;
    private boolean manualClose;
    private int reconnectCount;
    private final Runnable reconnect = this::connect;

    private WsManager(Builder b) {
        client = b.client != null ? b.client : new OkHttpClient();
        wsUrl = b.wsUrl;
        needReconnect = b.needReconnect;
        reconnectNum = b.reconnectNum;
    }

    public void setWsStatusListener(WsStatusListener listener) { this.listener = listener; }

    public int getCurrentStatus() { return currentStatus; }

    public synchronized void startConnect() {
        manualClose = false;
        reconnectCount = 0;
        connect();
    }

    public synchronized void stopConnect() {
        manualClose = true;
        main.removeCallbacks(reconnect);
        currentStatus = DISCONNECTED;
        if (webSocket != null) webSocket.close(1000, "normal close");
    }

    public boolean sendMessage(String msg) { return webSocket != null && currentStatus == CONNECTED && webSocket.send(msg); }

    private synchronized void connect() {
        if (manualClose) return;
        currentStatus = CONNECTING;
        webSocket = client.newWebSocket(new Request.Builder().url(wsUrl).build(), new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                currentStatus = CONNECTED;
                reconnectCount = 0;
                tell(l -> l.onOpen(response));
            }

            @Override public void onMessage(WebSocket ws, String text) { tell(l -> l.onMessage(text)); }

            @Override public void onMessage(WebSocket ws, ByteString bytes) { tell(l -> l.onMessage(bytes)); }

            @Override public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(code, reason);
                tell(l -> l.onClosing(code, reason));
            }

            @Override public void onClosed(WebSocket ws, int code, String reason) {
                currentStatus = DISCONNECTED;
                tell(l -> l.onClosed(code, reason));
            }

            @Override public void onFailure(WebSocket ws, Throwable t, Response response) {
                currentStatus = DISCONNECTED;
                tell(l -> l.onFailure(t, response));
                tryReconnect();
            }
        });
    }

    private synchronized void tryReconnect() {
        if (manualClose || !needReconnect || reconnectCount >= reconnectNum) return;
        reconnectCount++;
        currentStatus = RECONNECT;
        tell(WsStatusListener::onReconnect);
        main.postDelayed(reconnect, RECONNECT_DELAY);
    }

    private void tell(Tell t) {
        main.post(() -> { if (listener != null) t.to(listener); });
    }

    private interface Tell {
        void to(WsStatusListener l);
    }

    public static class Builder {
        private OkHttpClient client;
        private String wsUrl;
        private boolean needReconnect = true;
        private int reconnectNum = Integer.MAX_VALUE;

        public Builder(Context context) {}

        public Builder client(OkHttpClient client) { this.client = client; return this; }

        public Builder needReconnect(boolean need) { needReconnect = need; return this; }

        public Builder wsUrl(String url) { wsUrl = url; return this; }

        public Builder setReconnectNum(int num) { reconnectNum = num; return this; }

        public WsManager build() { return new WsManager(this); }
    }
}
