/*
 * Carries no data; only the type signals the receiver.
 */
package com.syrinor.onlinehospital.ui.core.ui.video.event;

/**
 * 第一个人进入房间的事件
 */
public class FirstInRommEvent {

    public FirstInRommEvent() {

    }

}
