/*
 * Holds one page of chat history as parsed by Gson: the paging counters and that page's message
 * records. The records list is nullable, so callers must handle null.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage
import com.google.gson.annotations.SerializedName

data class HistoryMessageData(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("current")
    val current: Int = 0,
    @SerializedName("pages")
    val pages: Int = 0,
    @SerializedName("size")
    val size: Int = 0,
    @SerializedName("records")
    val records: List<OnMessage>?
)
