/*
 * Holds one customer-service notification record with its creator, modifier and timing fields, and
 * can be serialized as a whole object.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import java.io.Serializable

data class CustomerServiceNotifiModel(
    val createTime: String,
    val createUserId: String,
    val createUserName: String,
    val customerServiceUserId: String,
    val customerServiceUserName: String,
    val endTime: String,
    val hospitalId: String,
    val id: String,
    val isDeleted: Int,
    val modifiedTime: String,
    val modifiedUserId: String,
    val modifiedUserName: String,
    val orderTime: String,
    val patientId: String,
    val patientName: String,
    val startTime: String,
    val status: String,
    val type: Any
):Serializable
