/*
 * Field-less signal; receivers act only on the type arriving.
 */
package com.syrinor.onlinehospital.ui.core.ui.video.event;

/**
 * 接诊日程界面更新事件
 */
public class RefreshVideoEvent {
    public RefreshVideoEvent() {
    }
}
