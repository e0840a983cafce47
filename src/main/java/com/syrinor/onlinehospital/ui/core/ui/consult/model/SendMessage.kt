package com.syrinor.onlinehospital.ui.core.ui.consult.model

import java.io.Serializable

/**
 * 问诊sendMessage
 */
data class SendMessage(
    val code: Int,
    val `data`: UnBase64MessageData,
    val msg: String,
    val success: Boolean,
    val times: String
): Serializable
