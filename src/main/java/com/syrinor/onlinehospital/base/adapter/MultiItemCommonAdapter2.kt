/*
 * Adds nothing to the base adapter except a layout id of -1.
 */
package com.syrinor.onlinehospital.base.adapter

import android.content.Context

abstract class MultiItemCommonAdapter2<T>(
    private val c: Context,
    private val d: List<T>
) : BaseRecyclerAdapter<T>(c, d, -1){
}
