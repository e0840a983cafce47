/*
 * Serializable message envelope holding sender and recipient user ids, a message id, a client
 * string and an UnBase64MessageData payload.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import java.io.Serializable

data class SendMessageData(
    val client: String,
    val `data`: UnBase64MessageData,
    val diagnosisType: Any,
    val heartBeat: Any,
    val messageId: String,
    val recUserId: String,
    val sendUserId: String,
    val webSocketSessionId: Any
): Serializable
