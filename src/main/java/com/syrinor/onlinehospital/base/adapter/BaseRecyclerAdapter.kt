/*
 * Base RecyclerView adapter with one item layout. Subclasses fill each row in convert, while
 * optional listeners receive clicks, long clicks and the item count after updates.
 */
package com.syrinor.onlinehospital.base.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * The data accessors are renamed to dataList on the JVM, so they do not clash with the explicit
 * getData and setData below.
 */
abstract class BaseRecyclerAdapter<T>(
    var context: Context, @get:JvmName("dataList") @set:JvmName("dataList") var data: List<T>,
    var layoutId: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    fun getData(): List<T> = data
    fun setData(list: List<T>) {
        data = list
    }

    var onNotify: OnNotify? = null
    internal var onItemClick: OnItemClick<T>? = null
    internal var onItemLongClick: OnLongClick<T>? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder.getViewHolder(context, parent, layoutId)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        convert(holder, position, data[position])

        // Always attached; onItemClick is read at click time, so a listener set after binding
        // still works.
        holder.itemView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.itemClick(position, data[position])
            }
        }

        // Attached only if a listener exists at bind time. Returning false leaves the long press
        // unconsumed, so the click listener can also fire.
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
        onNotify?.notify(data.size)
    }

    /**
     * d is used only for the count. data is not replaced here, so it must already hold the new
     * list when the diff is dispatched.
     */
    fun updateDiffWithEmpty(d: List<T>, result: DiffUtil.DiffResult) {
        result.dispatchUpdatesTo(this)
        onNotify?.notify(d.size)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    abstract fun convert(holder: BaseViewHolder, position: Int, data: T)

    fun cleanData() {
    }

    interface OnItemClick<T> {
        fun itemClick(position: Int, t: T)
    }

    interface OnLongClick<T> {
        fun itemLongClick(position: Int, t: T)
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
        fun getItemType(position: Int, t: T): Int
        fun getLayoutId(itemType: Int): Int
    }


}
