/*
 * Pairs an id with its online status, which is kept as a String rather than a boolean.
 */
package com.syrinor.onlinehospital.ui.common.ui.model;

/**
 * 医生的在线状态
 */
public class OnlineInfo {
    public String id;
    public String online;

    @Override
    public String toString() {
        return "OnlineInfo{" +
                "id='" + id + '\'' +
                ", online='" + online + '\'' +
                '}';
    }
}
