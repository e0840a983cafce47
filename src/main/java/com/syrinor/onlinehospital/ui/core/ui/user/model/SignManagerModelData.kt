/*
 * Holds one signing record as an immutable value, with the equality, copy and component functions
 * a data class generates. The hand-written toString replaces the generated one and still prints
 * every property in declaration order.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

/**
 * rePassword is typed Any, so values of any type fit. isDeleted and status are plain Ints, and no
 * range is checked here.
 */
data class SignManagerModelData(val caKeyId: String,
                                val caPassword: String,
                                val caUserId: String,
                                val createTime: String,
                                val createUserId: String,
                                val createUserName: String,
                                val id: String,
                                val isDeleted: Int,
                                val modifiedTime: String,
                                val modifiedUserId: String,
                                val modifiedUserName: String,
                                val rePassword: Any,
                                val signature: String,
                                val staffId: String,
                                val status: Int) {
    /**
     * String properties are wrapped in single quotes. isDeleted, status and rePassword go in bare,
     * and rePassword is rendered by its own toString.
     */
    override fun toString(): String {
        return "SignManagerModelData(caKeyId='$caKeyId', caPassword='$caPassword', caUserId='$caUserId', createTime='$createTime', createUserId='$createUserId', createUserName='$createUserName', id='$id', isDeleted=$isDeleted, modifiedTime='$modifiedTime', modifiedUserId='$modifiedUserId', modifiedUserName='$modifiedUserName', rePassword=$rePassword, signature='$signature', staffId='$staffId', status=$status)"
    }
}
