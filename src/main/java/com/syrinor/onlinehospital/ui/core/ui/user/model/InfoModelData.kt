/*
 * Holds a user profile read by Gson, each property bound to the JSON key in its SerializedName
 * annotation; doctorConfig alone has no default value.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

data class InfoModelData (
  @SerializedName("actualName" ) val actualName : String = "",
  @SerializedName("mobile"     ) val mobile     : String = "",
  @SerializedName("headImg"    ) val headImg    : String = "",
  @SerializedName("orgName"    ) val orgName    : String = "",
  @SerializedName("online"     ) val online     : String = "",
  @SerializedName("servicePhone") val servicePhone : String = "",
  @SerializedName("doctorConfig") val doctorConfig : DoctorConfig,
  @SerializedName("username"   ) val username   : String = ""
) {
  /**
   * Prints only four fields; headImg, online, servicePhone and doctorConfig are left out.
   */
  override fun toString(): String {
    return "UserInfoData(" +
        "actualName='$actualName', " +
        "mobile='$mobile', " +
        "orgName='$orgName', " +
        "username='$username')"
  }
}
