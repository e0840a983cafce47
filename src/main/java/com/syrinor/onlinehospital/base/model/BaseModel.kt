/*
 * Holds a success flag, code, message and times; toString labels it Api.
 */
package com.syrinor.onlinehospital.base.model

class BaseModel(
    val success: Boolean,
    val code: Int,
    val msg: String,
    val times: String
) {
    override fun toString(): String {
        return "Api(success=$success, code='$code', msg='$msg', times='$times')"
    }
}
