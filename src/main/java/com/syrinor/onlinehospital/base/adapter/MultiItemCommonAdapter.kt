/*
 * Adapter base whose rows can use different layouts. itemTypeProvider chooses a type for each row
 * and maps that type to a layout, so the base layout id of -1 is never inflated.
 */
package com.syrinor.onlinehospital.base.adapter

import android.content.Context
import android.view.ViewGroup

/**
 * 多Type的RecyclerView公共适配器
 */
abstract class MultiItemCommonAdapter<T>(
    private val c: Context,
    private val d: List<T>,
    private val itemTypeProvider: BaseRecyclerAdapter.ConmonItemType<T>
) : BaseRecyclerAdapter<T>(c, d, -1) {


    /**
     * The type comes from itemTypeProvider and is read from the data property.
     */
    override fun getItemViewType(position: Int): Int {
        return itemTypeProvider.getItemType(position, data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder.getViewHolder(c, parent, itemTypeProvider.getLayoutId(viewType))
    }

}
