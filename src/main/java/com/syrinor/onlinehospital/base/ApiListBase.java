/*
 * Holds a paged list response from the server: the status fields success, code, msg and times,
 * plus a Data block with paging counters and the page's items of type T.
 */
package com.syrinor.onlinehospital.base;

import java.util.List;

public class ApiListBase<T> {
    public boolean success;
    public int code;
    public String msg;
    public String times;
    public Data<T> data;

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

    /**
     * Paging block in which total, size, current and pages arrive alongside list, which holds the
     * items of the current page.
     */
    public static class Data<T> {
        public int total;
        public int size;
        public int current;
        public int pages;
        public List<T> list;
    }
}
