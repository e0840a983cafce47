/*
 * Shows photos from URL strings or Uri strings, as chosen by isUrl, and on tap opens an XPopupUtil
 * viewer anchored on the ImageView cached for that position.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.adapter

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.XPopupUtil

import java.util.HashMap

class PhotoGridAdapter(mContext: Context, mData: List<Any>, isUrl: Boolean) : BaseRecyclerAdapter<Any>(mContext, mData,R.layout.item_gird_moments_photo) {
    var mContext: Context = mContext
    var mData: List<Any> = mData
    var isUrl: Boolean = isUrl
    var mImageViewMap: HashMap<Int, ImageView> = HashMap()


    override fun convert(holder: BaseViewHolder, position: Int, data: Any) {
        val ivPhoto = holder.getView<ImageView>(R.id.ivPhoto)
        // Only the first view bound at each position is kept, even if a later bind uses a
        // different holder.
        if (!mImageViewMap.containsKey(position)) {
            mImageViewMap.put(position, ivPhoto!!)
        }
        if (isUrl) GlideUtil.loadImage(ivPhoto!!, data.toString()) else {
            val uri = Uri.parse(data.toString())
            GlideUtil.loadUri(ivPhoto!!, uri)
        }
        setOnItemClickListener(object : OnItemClick<Any> {
            override fun itemClick(position: Int, t: Any) {
                // The viewer receives the whole list and the clicked index. The lookup throws if
                // that position was never bound.
                mXPopupUtil?.showPhotos(holder.context,holder.itemView.parent,mImageViewMap[position]!!,
                    mData,position)
            }
        })
    }

    internal var mXPopupUtil: XPopupUtil? = XPopupUtil()
}
