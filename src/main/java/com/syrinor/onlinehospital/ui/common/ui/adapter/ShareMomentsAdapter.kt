/*
 * Shows picked local media as a grid of thumbnails loaded from each item's realPath. It remembers
 * an ImageView for each position so a tap can open the XPopupUtil photo viewer, anchored on that
 * position's view and given the whole media list and the tapped index.
 */
package com.syrinor.onlinehospital.ui.common.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.luck.picture.lib.entity.LocalMedia

/**
 *   动态图片
 */
class ShareMomentsAdapter(
    var mContext: Context,
    var mData: List<LocalMedia>,
) :
    BaseRecyclerAdapter<LocalMedia>(mContext, mData, R.layout.item_gird_moments_photo) {
    internal var mXPopupUtil: XPopupUtil? = XPopupUtil()
    /**
     * Maps an adapter position to the ImageView recorded for it, used as the viewer's source view
     * on tap.
     */
    var mImageViewMap = HashMap<Int, ImageView>()
    override fun convert(holder: BaseViewHolder, position: Int, data: LocalMedia) {
        var photo = holder.getView<ImageView?>(R.id.ivPhoto)
        // Only the first ImageView bound at a position is recorded; later binds of that position
        // keep the earlier entry.
        if (! mImageViewMap.containsKey(position)) {
            mImageViewMap.put(position, photo!!)
        }
        GlideUtil.loadLocalSrc(photo!!, data.realPath)
        setOnItemClickListener(object : OnItemClick<LocalMedia> {
            override fun itemClick(position: Int, t: LocalMedia) {
                // Looks up the view by the clicked position, so that position must have been bound
                // at least once before its entry exists.
                mXPopupUtil?.showPhotos(
                    holder.context,
                    holder.itemView.parent,
                    mImageViewMap.get(position)!!,
                    mData,
                    position
                )
            }
        })
    }

}
