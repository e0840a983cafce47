package com.branerio.sdk.facesign.model;

/**
 * The server's answer {code, message, data}: code 0 is success, content is data as JSON text.
 */
public class ResponseContent {
    private final int code;
    private final String message;
    private final String content;

    public ResponseContent(int code, String message, String content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }
}
