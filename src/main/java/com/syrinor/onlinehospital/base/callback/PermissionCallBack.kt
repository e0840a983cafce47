package com.syrinor.onlinehospital.base.callback

/**
 * Single-method callback run once permission is granted; usable as a lambda.
 */
fun interface PermissionCallBack {
    /**
     * 权限允许
     */
    fun success()
}
