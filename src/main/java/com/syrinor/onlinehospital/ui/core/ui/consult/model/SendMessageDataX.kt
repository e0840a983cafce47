/*
 * Serializable flat record of one message: its content, creator and modifier ids and names, sender
 * and receiver ids, an inquiry id, and read and send status fields.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import java.io.Serializable

/**
 * Times and status fields are plain Strings; only isDeleted is an Int, and duration is Any, so it
 * accepts a value of any type.
 */
data class SendMessageDataX(
    val content: String,
    val createTime: String,
    val createUserId: String,
    val createUserName: String,
    val duration: Any,
    val id: String,
    val inquiryType: String,
    val isDeleted: Int,
    val isRead: String,
    val isSendSuccess: String,
    val itemReceiveUserId: String,
    val itemSendUserId: String,
    val messageId: String,
    val modifiedTime: String,
    val modifiedUserId: String,
    val modifiedUserName: String,
    val patientInquiryId: String,
    val type: String,
    val userName: String,
    val voiceIsRead: String
): Serializable
