package com.syrinor.onlinehospital.ui.socket;

import okhttp3.Response;

/**
 * Callbacks a socket connection reports to; closing and close both carry the close code and
 * reason.
 */
public interface IReceiveMessage {

    /**
     * 建立连接成功的回调
     */
    void onConnectSuccess();

    /**
     * 建立连接失败的回调
     *
     * @param throwable 具体错误对象
     * @param response  服务器响应
     */
    void onConnectFailed(Throwable throwable, Response response);

    /**
     * 收到服务器端消息的回调
     *
     * @param text 消息内容
     */
    void onMessage(String text);

    void onClosing(int code, String reason);

    void onClose(int code, String reason);
}
