/*
 * Generic callback: a result string with optional message, or a failure reason.
 */
package com.syrinor.onlinehospital.base.callback

interface XCallBack {

    fun success(result: String,msg:String?)

    fun fail(reason: String?)
}
