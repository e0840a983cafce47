/*
 * Renders the moments feed, where each item_moments row shows the author, text, time, counts and
 * an image grid backed by PhotoGridAdapter. Tapping the like area calls MomentsApi.like, and the
 * reply message decides whether the item is marked liked or unliked before the row is re-bound.
 * Tapping a row opens MomentsDetailActivity with the item's id, like state and counts.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.base.view.HGridFeedsView
import com.syrinor.onlinehospital.ui.core.ui.moments.MomentsDetailActivity
import com.syrinor.onlinehospital.ui.core.ui.moments.api.MomentsApi
import com.syrinor.onlinehospital.ui.core.ui.moments.model.MomentsRecordsItem
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil

/**
 * 动态的Adapter
 */
class MomentsAdapter(var mContext: Context, var mData:
List<MomentsRecordsItem>) : BaseRecyclerAdapter<MomentsRecordsItem>(mContext, mData, R.layout.item_moments) {

    override fun convert(holder: BaseViewHolder, position: Int, data: MomentsRecordsItem) {
        val ivAvatar = holder.getView<CircleImageView>(R.id.ivAvatar)
        val tvName = holder.getView<TextView>(R.id.tvName)
        val tvContent = holder.getView<TextView>(R.id.tvContent)
        val fvMoments = holder.getView<HGridFeedsView>(R.id.fvMoments)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvComment = holder.getView<TextView>(R.id.tvComment)
        val llLike = holder.getView<LinearLayout>(R.id.llLike)
        val ivLike = holder.getView<ImageView>(R.id.ivLike)
        val tvLike = holder.getView<TextView>(R.id.tvLike)

        GlideUtil.loadHeadImage(ivAvatar!!, data.headImg)
        tvName?.text = data.actualName
        tvComment?.text = data.commentNum.toString()
        tvLike?.text = data.likeNum.toString()
        tvTime?.text = TimeHandleUtil.getTimeFormatText(TimeHandleUtil.getYMD_HHMM(data.createTime))
        tvContent?.text = data.content
        // Only an exactly empty string hides the text. Any other value, including whitespace,
        // keeps it visible.
        if (data.content == "") {
            tvContent?.visibility = View.GONE
        } else {
            tvContent?.visibility = View.VISIBLE
        }
        //列表中图片显示处理
        if (data.imgUrls==null||data.imgUrls!!.size==0){
            fvMoments?.visibility= View.GONE
        }else{
            fvMoments?.visibility=View.VISIBLE
            // Columns and width follow the image count: 1 image gives 1 column at 80dp, 2 give 2
            // at 160dp, and 3 to 9 give 3 at 240dp, so each column stays 80dp. Above 9 images the
            // count stays 3 and no width is set, so the view keeps its current width.
            var countok=3
            when(data.imgUrls?.size){
                1->{
                    fvMoments?.let { setWidthdp(it,80.toFloat()) }
                    countok=1;
                }
                2->{
                    fvMoments?.let { setWidthdp(it,160.toFloat()) }
                    countok=2
                }
                in 3..9->{
                    fvMoments?.let { setWidthdp(it,240.toFloat()) }
                    countok=3
                }
            }

            // The column count is set before the adapter is attached, and isUrl is true, so
            // PhotoGridAdapter loads each entry as a URL string.
            fvMoments?.setManagerCount(countok).let{
                it?.adapter= PhotoGridAdapter(mContext,data.imgUrls!!,true)
            };
        }
        if (data.clickLike) {
            ivLike?.setImageResource(R.mipmap.yishengxingxi_yidianzan_ic)
        } else {
            ivLike?.setImageResource(R.mipmap.yishengxingxi_dianzan_ic)
        }

        llLike?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The success message tells which way the like toggled. A like message sets
                // clickLike and adds one to likeNum, and an unlike message clears it and subtracts
                // one. Any other message changes nothing. notifyItemChanged re-runs convert for
                // the position captured at bind time.
                MomentsApi.like(
                    data.id,
                    object : XCallBack {
                        override fun success(result: String, msg: String?) {
                            if (msg.equals("点赞成功")) {
                                data.clickLike = true
                                data.likeNum = data.likeNum + 1
                                notifyItemChanged(position)
                            } else if (msg.equals("取消点赞成功")) {
                                data.clickLike = false
                                data.likeNum = data.likeNum - 1
                                notifyItemChanged(position)
                            }
                        }

                        override fun fail(reason: String?) {
                            // On failure the reason is only shown as a short toast, and the item
                            // stays unchanged.
                            ToastUtils.showShort(reason)
                        }
                    })
            }
        })
        // This listener is adapter-wide and is replaced on every bind, so it uses the context of
        // the last bound holder. Position and item come from the click itself.
        setOnItemClickListener(object : OnItemClick<MomentsRecordsItem> {
            override fun itemClick(position: Int, t: MomentsRecordsItem) {
                MomentsDetailActivity.actionStart(holder.context,position,t.id,t.clickLike, t.likeNum, t.commentNum)
            }
        })


    }

    /**
     * Converts dp to pixels with the display density, for example 80dp at density 2.0 gives 160,
     * truncated by toInt. A null view is ignored.
     */
    fun setWidthdp(fv:HGridFeedsView?,size:Float){
        var lp=fv?.getLayoutParams();
        lp?.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                size,
                mContext.resources.displayMetrics
        ).toInt()
        fv?.layoutParams = lp;
    }
}
