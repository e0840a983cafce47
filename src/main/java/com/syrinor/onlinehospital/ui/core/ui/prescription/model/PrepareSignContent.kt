/*
 * Holds the signSerial and signId strings read from JSON, each defaulting to empty.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName

data class PrepareSignContent(
        @SerializedName("signSerial")
        val signSerial: String = "",

        @SerializedName("signId")
        val signId: String = ""
)
