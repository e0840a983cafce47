/*
 * Holds a signed file's name and id from JSON; both default to empty strings.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SignedFileInfoData(
    @SerializedName("signedFileName") val signedFileName: String = "",
    @SerializedName("signedFileId") val signedFileId: String = ""
) : Serializable
