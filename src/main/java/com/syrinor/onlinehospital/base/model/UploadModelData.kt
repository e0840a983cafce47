/*
 * Holds the uploadFileId read from the JSON key of the same name.
 */
package com.syrinor.onlinehospital.base.model

import com.google.gson.annotations.SerializedName

data class UploadModelData(
    @SerializedName("uploadFileId")
    val uploadFileId: String = ""
) {
    /**
     * Prints as Data(...), not the class name.
     */
    override fun toString(): String {
        return "Data(uploadFileId='$uploadFileId')"
    }
}
