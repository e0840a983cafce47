/*
 * Field-less signal; receivers act only on the type arriving.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.event;

/**
 * 刷新问诊里角标数量的事件
 */
public class RefreshInquiryOrderChildEvent {


    public RefreshInquiryOrderChildEvent() {

    }
}
