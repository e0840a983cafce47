/*
 * Field-less signal; receivers act only on the type arriving.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.event;

/**
 * 录入处方页面刷新事件
 */
public class RefreshRecipelTemplate {

    public RefreshRecipelTemplate() {
    }
}
