/*
 * Holds seven mutable string fields; implementing Serializable lets an instance go through Java
 * object serialization.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import java.io.Serializable

data class UnBase64MessageData(
    var patientInquiryId: String,
    var itemSendUserId: String,
    var itemReceiveUserId: String,
    var voiceIsRead: String,
    var content: String,
    var type: String,
    var duration: String
) : Serializable
