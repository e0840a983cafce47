package com.syrinor.onlinehospital.base.event

/**
 * 用于请求登录跳转的事件
 */
class ReLoginEvent : MessageEvent()
