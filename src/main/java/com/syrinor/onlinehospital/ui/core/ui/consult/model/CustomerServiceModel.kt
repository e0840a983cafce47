/*
 * Holds one customer-service session linking a patient and a service user, and can be serialized
 * as a whole object.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import java.io.Serializable

data class CustomerServiceModel(
    val createTime: String,
    val customerServiceUserHeadImg: String,
    val customerServiceUserId: String,
    val customerServiceUserName: String,
    val endTime: Any,
    val id: String,
    val patientHeadImg: String,
    val patientId: String,
    val patientName: String,
    val startTime: String,
    val status: String,
    var unreadMsgCount: Int = 0
):Serializable
