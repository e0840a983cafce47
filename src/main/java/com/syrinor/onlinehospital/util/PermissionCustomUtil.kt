/*
 * Wraps utilcode PermissionUtils so that each request ends in one PermissionCallBack. Group names
 * are normalised and the request is launched. Only a grant calls success; a denial shows a toast
 * asking the user to agree and leaves the callback uncalled, so the caller gets no signal on
 * refusal.
 */
package com.syrinor.onlinehospital.util

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.base.callback.PermissionCallBack

object PermissionCustomUtil {

    /** utilcodex names a group by its last part (STORAGE), where the callers pass Manifest.permission_group's name */
    private fun group(permission: String) = permission.substringAfter("permission-group.")

    fun call(permission: String, callback: PermissionCallBack) {
        PermissionUtils.permission(group(permission))
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    callback.success()
                }

                override fun onDenied() {
                    ToastUtils.showShort("请同意获取权限")
                }
            })
            .request()
    }

    /**
     * Asks for two groups in one request; the denied lists are ignored, so a refusal and a
     * permanent refusal show the same toast.
     */
    fun call2(permission1: String, permission2: String, callback: PermissionCallBack) {
        PermissionUtils.permission(group(permission1), group(permission2))
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    callback.success()
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                    ToastUtils.showShort("请同意获取权限")
                }

            })
            .request()
    }

    /**
     * Same flow as call2, with a third group added to the request.
     */
    fun call3(permission1: String, permission2: String, permission3: String, callback: PermissionCallBack) {
        PermissionUtils.permission(group(permission1), group(permission2), group(permission3))
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    callback.success()
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                    ToastUtils.showShort("请同意获取权限")
                }

            })
            .request()
    }

    /**
     * Overlay drawing is not a runtime group, so it goes through the library's separate
     * draw-overlays request and skips group().
     */
    fun callDrawOverlays(callback: PermissionCallBack) {
        PermissionUtils.requestDrawOverlays(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                callback.success()
            }

            override fun onDenied() {
                ToastUtils.showShort("请同意获取权限")
            }

        })
    }
}
