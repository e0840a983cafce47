/*
 * Carries one boolean fixed at construction; a receiver branches on mIsToPic.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.event;

/**
 * 首页tab切换事件
 */
public class MainTabChangeEvent {

    public boolean mIsToPic  ;

    public MainTabChangeEvent(boolean isToPic) {
        this.mIsToPic = isToPic;
    }
}
