/*
 * Generic wrapper for a single server response: a success flag, code, msg and times, with the
 * payload of type T in data; toString prints all five fields.
 */
package com.syrinor.onlinehospital.base;

public class ApiResponseBase<T> {
    public boolean success;
    public int code;
    public String msg;
    public String times;
    public T data;

    @Override
    public String toString() {
        return "ApiResponseBase{" +
                "success=" + success +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", times='" + times + '\'' +
                ", data=" + data +
                '}';
    }
}
