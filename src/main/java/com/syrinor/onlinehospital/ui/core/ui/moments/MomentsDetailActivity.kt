/*
 * Shows one feed post in full and lets the user like it, comment on it, and delete it if they
 * wrote it. actionStart passes in the post's id, its feed position and its current like and
 * comment state, and getIntentData copies them into fields. initUI builds the comment and like
 * tabs and the delete button. initCallback then loads the detail through a pull-to-refresh that
 * also fires on open. Likes and comment events update the local copies of the counts, and
 * onDestroy hands those copies back to the feed unless the post was deleted.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.TabPagerAdapter
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.core.ui.moments.adapter.PhotoGridAdapter
import com.syrinor.onlinehospital.ui.core.ui.moments.api.MomentsApi
import com.syrinor.onlinehospital.ui.core.ui.moments.fragment.CommentFragment
import com.syrinor.onlinehospital.ui.core.ui.moments.fragment.LikeFragment
import com.syrinor.onlinehospital.ui.core.ui.moments.model.MomentsDetailModel
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TimeHandleUtil
import com.syrinor.onlinehospital.view.CommentDialog
import kotlinx.android.synthetic.main.activity_moments_detail.*

class MomentsDetailActivity:BaseActivity() {
// Index of this post in the feed list, kept only to be returned in the event posted from
// onDestroy.
var mLastPosition:Int=0

    override fun contentLayoutID(): Int {
        KeyboardUtils.fixAndroidBug5497(this)
        return R.layout.activity_moments_detail
    }

    override fun getIntentData(extras: Bundle?) {
        // Every read uses non-null assertions, so opening this screen without extras or without a
        // KEY_ID string throws; actionStart always supplies all five keys.
        mLastPosition=extras!!.getInt(KEY_POSITION)
        mLastID=extras!!.getString(KEY_ID)!!
        mLastLike=extras!!.getBoolean(KEY_LIKE)
        mLastLikeCount=extras!!.getInt(KEY_LIKE_COUNT)
        mLastCommentCount=extras!!.getInt(KEY_COMMENT_COUNT)
    }

    // Local copies of the feed's like state and counts; user actions change them, and the detail
    // response never overwrites them.
    var mLastLike:Boolean=false
    var mLastLikeCount:Int=0
    var mLastCommentCount:Int=0
    // Set before finish() on a successful delete and read by onDestroy.
    var mDeleted = false
    override fun initUI() {
        bindTitle("内容详情")
        // The delete action starts hidden; the detail loader reveals it when the author matches.
        SetHideRightTextClick()
        rightClick!!.setOnClickListener {
            DialogUtil.showConfirmationDialog(it.context,
                "确定", "确定删除动态？",object :DialogUtil.OnConfirmCallback{
                    override fun onConfirm() {
                        // On success the feed is told to reload, the flag is set and the screen
                        // closes; the server's message is shown whether or not the delete
                        // succeeded.
                        MomentsApi.deleteById(mLastID,object :XHttpCallBack<ApiResponseBase<String>>(){
                            override fun onSuccess(result: ApiResponseBase<String>?) {
                                if(result!!.success){
                                    EventUtil.post(EventUtil.MomentsFeedsRefresh())
                                    mDeleted = true
                                    this@MomentsDetailActivity.finish()
                                }
                                ToastUtils.showShort(result.msg)
                            }

                            override fun onFailure(e: Throwable?) {

                            }
                        })
                    }

                    override fun onCancel(dialog: DialogInterface?) {

                    }
                })
        }

        // Tab order must match mTabArr: comments first, likes second. Both fragments are built
        // from mLastID, so it must already hold the id from the extras.
        mChildList.add(CommentFragment.newInstance(mLastID))
        mChildList.add(LikeFragment.newInstance(mLastID))

        vpPager.adapter=TabPagerAdapter(supportFragmentManager,mChildList)
        // With two tabs this limit keeps both fragments alive when switching, instead of
        // recreating them.
        vpPager.offscreenPageLimit = mTabArr.size
        stlSwitch.setViewPager(vpPager,mTabArr)
        // Only the liked icon is set here; otherwise the layout's default icon stays.
        if(mLastLike){
            ivLike.setImageResource(R.mipmap.yishengxingxi_yidianzan_ic)
        }

        // The adapter shares mPhotoList, so the loader fills that list in place and calls update()
        // rather than building a new adapter.
        mPhotoAdapter= PhotoGridAdapter(this,mPhotoList,true)
        fvMoments.setManagerCount(3).setAdapter(mPhotoAdapter)

    }

    internal var mCommentDialog:CommentDialog?=null
    override fun initCallback() {
        // autoRefresh() at the end of this chain starts a refresh at once, so the same listener
        // loads the detail on open and on each pull.
        srlRefresh.setOnRefreshListener {
            MomentsApi.getDetail(mLastID,object :XCallBack{
                override fun fail(reason: String?) {
                    ToastUtils.showShort(reason)
                    // Both callbacks end the refresh and load-more animations, so the indicator
                    // stops whichever way the call ends.
                    srlRefresh.finishRefresh().finishLoadMore()
                }

                override fun success(result: String, msg: String?) {
                    var model=GsonUtils.fromJson<MomentsDetailModel>(result,MomentsDetailModel::class.java)
                    // An empty content string hides the text view; an image-only post, for
                    // example, shows just the grid.
                    if(model.data.news.content!=""){
                        tvContent.visibility=View.VISIBLE
                        tvContent.text=model.data.news.content
                    }
                    else{
                        tvContent.visibility=View.GONE
                    }
                    // The list is replaced only when the response has images.
                    if(!model.data.news.imgUrls.isNullOrEmpty()){
                        mPhotoList.clear()
                        mPhotoList.addAll(model.data.news.imgUrls!!)
                        mPhotoAdapter?.update()
                    }
                    tvName.text=model.data.news.actualName
                    // Only the author may delete the post.
                    if(model.data.news.createUserId==Global.userInfo?.id) SetShowRightTextClick("删除")
                    GlideUtil.loadHeadImage(ivAvatar,model.data.news.headImg)
                    // createTime is first formatted into a date-time string, then turned into
                    // display text.
                    tvTime.text= TimeHandleUtil.getTimeFormatText(TimeHandleUtil.getYMD_HHMM(model.data.news.createTime))
                    srlRefresh.finishRefresh().finishLoadMore()
                }
            })
        }.autoRefresh()
        llComment.setOnClickListener {
            llCommentLike.visibility=View.GONE
            // The dialog is created on the first tap and reused afterwards, bound to this post's
            // id and to the bar that is hidden just before it opens.
            if(mCommentDialog==null){
                mCommentDialog=CommentDialog(this@MomentsDetailActivity,llCommentLike,mLastID)
            }
            mCommentDialog?.showDialog()

        }
        llLike.setOnClickListener {
            //点赞
            MomentsApi.like(mLastID,object :XCallBack{
                override fun fail(reason: String?) {

                }

                override fun success(result: String, msg: String?) {
                    // The server's message decides the direction of the toggle: a like raises the
                    // count by one, and an unlike lowers it, e.g. from 6 back to 5. Any other
                    // message leaves the state alone, but the refresh event is still posted.
                    if(msg.equals("点赞成功")){
                        mLastLike=true
                        mLastLikeCount++
                        ivLike!!.setImageResource(R.mipmap.yishengxingxi_yidianzan_ic)
                    }
                    else if(msg.equals("取消点赞成功")){
                        mLastLike=false
                        mLastLikeCount--
                        ivLike!!.setImageResource(R.mipmap.yishengxingxi_dianzan_ic)
                    }
                    EventUtil.post(EventUtil.MomentsDetailRefreshEvent())
                }
            })
        }
    }

    var mPhotoList=ArrayList<String>()
    internal var mPhotoAdapter:PhotoGridAdapter?=null
    val mTabArr = arrayOf("评论","点赞")

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // Each comment event adds one; a post opened with 3 comments that gets two new ones is
        // reported as 5 in onDestroy.
        if(event is EventUtil.MomentsCommentCountEvent){
            mLastCommentCount++
        }
    }

    // Filled in initUI and handed to TabPagerAdapter; each index matches the title at the same
    // index in mTabArr.
    var mChildList=ArrayList<BaseFragment>()
    override fun onDestroy() {
        super.onDestroy()
        // The feed updates the item at mLastPosition from these local values, without a refetch.
        // For example, starting from 5 likes, one successful like makes it report true and 6.
        // A deleted post has no row left: the reloaded feed would give its counts to another.
        if (!mDeleted) EventUtil.post(EventUtil.MomentsItemRefreshEvent(mLastPosition,mLastLike,mLastLikeCount,mLastCommentCount))
    }

    companion object{
        const val KEY_POSITION:String="KEY_POSITION"
        const val KEY_LIKE:String="KEY_LIKE"
        const val KEY_LIKE_COUNT:String="KEY_LIKE_COUNT"
        const val KEY_COMMENT_COUNT:String="KEY_COMMENT_COUNT"
        const val KEY_ID:String="KEY_ID"
        /**
         * Packs the arguments under the keys read by getIntentData; position comes back unchanged
         * in onDestroy's event.
         */
        fun actionStart(context: Context,position:Int,id:String,like:Boolean,likeCount:Int,commentCount:Int){
            val intent=Intent(context,MomentsDetailActivity::class.java)
            intent.putExtra(KEY_POSITION,position)
            intent.putExtra(KEY_ID,id)
            intent.putExtra(KEY_LIKE,like)
            intent.putExtra(KEY_LIKE_COUNT,likeCount)
            intent.putExtra(KEY_COMMENT_COUNT,commentCount)
            context.startActivity(intent)
        }
    }


    // Post id from KEY_ID, used for delete, detail, like, the comment dialog and both tab
    // fragments.
    var mLastID=""

}
