/*
 * Single-layout adapter like BaseRecyclerAdapter, but over a mutable ArrayList that cleanData
 * empties in place. Its listener callbacks accept a nullable item.
 */
package com.syrinor.onlinehospital.base.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

abstract class NewBaseRecyclerAdapter<T>(
    var context: Context, var data: ArrayList<T>,
    var layoutId: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    var onNotify: OnNotify? = null
    internal var onItemClick: OnItemClick<T>? = null
    internal var onItemLongClick: OnLongClick<T>? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder.getViewHolder(context, parent, layoutId)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        convert(holder, position, data[position])

        // Attached on every bind; onItemClick is read at click time, so it can be set after
        // binding.
        holder.itemView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.itemClick(position, data[position])
            }
        }

        // Attached only when a listener exists at bind time; returning false leaves the long press
        // unconsumed.
        if (onItemLongClick != null) {
            holder.itemView.setOnLongClickListener {
                onItemLongClick!!.itemLongClick(position, data[position])
                false
            }
        }

    }

    fun update() {
        notifyDataSetChanged()
    }

    fun updateWithEmpty() {

        this.notifyDataSetChanged()
        // Reports the count after the refresh, for example 0 once the list has been cleared.
        onNotify?.notify(data.size)
    }

    fun updateDiffWithEmpty(d: List<T>, result: DiffUtil.DiffResult) {
        // Only the size of d is reported. data is not swapped, so it must already match the list
        // the diff was computed for.
        result.dispatchUpdatesTo(this)
        onNotify?.notify(d.size)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    abstract fun convert(holder: BaseViewHolder, position: Int, data: T)

    fun cleanData() {
        // Empties the list object in place, so any other holder of the same ArrayList sees it
        // empty too. The refresh below runs even if the list was already empty.
        if (data.isNotEmpty()) {
            data.clear()
        }
        notifyDataSetChanged()
    }

    interface OnItemClick<T> {
        fun itemClick(position: Int, t: T?)
    }

    interface OnLongClick<T> {
        fun itemLongClick(position: Int, t: T?)
    }

    fun setOnNotifyListener(listener: OnNotify) {
        this.onNotify = listener
    }

    fun setOnItemClickListener(listener: OnItemClick<T>) {
        this.onItemClick = listener
    }

    fun setOnItemLongClickListener(listener: OnLongClick<T>) {
        this.onItemLongClick = listener
    }

    interface OnNotify {
        fun notify(size: Int)
    }

    interface ConmonItemType<T> {
        fun getItemType(position: Int, t: T?): Int
        fun getLayoutId(itemType: Int): Int
    }


}
