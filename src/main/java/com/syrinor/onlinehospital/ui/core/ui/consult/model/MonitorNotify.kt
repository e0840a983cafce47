/*
 * Holds a response envelope whose data is a list of strings, each field bound to its same-named
 * key.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

import java.io.Serializable

data class MonitorNotify(
    val code:Int,
    val data:ArrayList<String>,
    val msg:String,
    val success:Boolean,
    val times:String,
) : Serializable {
}
