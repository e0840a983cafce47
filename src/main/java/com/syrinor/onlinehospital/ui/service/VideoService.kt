/*
 * Runs an audio and video call in a floating overlay window that can be dragged, and joins a TRTC
 * call room. initService adds the overlay, and initCallBack attaches the tap and drag handlers to
 * the video view inside it. A VideoParams event stores the room and order, fetches sign data
 * through VideoApi and passes it to setTRTC, which enters the room and shows the local camera in
 * the overlay. SDK callbacks and the VideoOperate event are forwarded to the rest of the app
 * through EventUtil. onExitRoom stops this service, and onDestroy removes the overlay and releases
 * the shared TRTC instance.
 */
package com.syrinor.onlinehospital.ui.service

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseService
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem
import com.syrinor.onlinehospital.ui.core.ui.video.VideoActivity
import com.syrinor.onlinehospital.ui.core.ui.video.api.VideoApi
import com.syrinor.onlinehospital.ui.core.ui.video.model.VideoSignModel
import com.syrinor.onlinehospital.util.EventUtil
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

/**
 * 视频聊天服务
 */
class VideoService : BaseService() {

    internal var wmParams: LayoutParams? = null        //上下文的窗口样式和显示的窗口 layoutParams
    internal var mFloatView: View? = null            //浮动的View
    internal var mInflater: LayoutInflater? = null   //布局填充器，用于将 xml布局 转换成 View对象
    internal var mVideoWindow: TXCloudVideoView? = null
    internal var mModel: InquiryOrderRecordsItem? = null
    internal var mWindowManager: WindowManager? = null
    internal var trtcCloud: TRTCCloud? = null

    /**
     * Set only by the VideoParams event and read by setTRTC and the tap handler, so it must arrive
     * before the room is entered.
     */
    private var mRoomId = 0
    /**
     * Remote user id from the latest onUserEnter; kept so a tap on the overlay can send it again
     * to a reopened VideoActivity.
     */
    var trtcUserId = ""
    /**
     * x and y hold the pointer's raw screen position from the previous touch event, so each
     * ACTION_MOVE applies only the change since then.
     */
    var x = 0
    var y = 0
    /**
     * Raw X at ACTION_DOWN, used on ACTION_UP to tell a drag from a tap.
     */
    var movingX = 0


    override fun initService(context: Context) {
        mInflater = LayoutInflater.from(applicationContext)
        // The cast throws ClassCastException unless the root of window_video is a RelativeLayout.
        mFloatView = mInflater?.inflate(R.layout.window_video, null) as RelativeLayout
        mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        wmParams = LayoutParams()

        //Android 8.0 起悬浮窗需使用 TYPE_APPLICATION_OVERLAY，否则无法弹出
        wmParams!!.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            LayoutParams.TYPE_PHONE
        }
        wmParams!!.format = PixelFormat.RGBA_8888   //设置背景为透明
        wmParams!!.flags = LayoutParams.FLAG_NOT_FOCUSABLE //视图区外点击或触控生效
        wmParams!!.height = LayoutParams.WRAP_CONTENT     //视图样式，自适应View 尺寸
        wmParams!!.width = LayoutParams.WRAP_CONTENT
        // With RIGHT gravity, wmParams.x is the distance from the right screen edge, not from the
        // left.
        wmParams!!.gravity = Gravity.TOP or Gravity.RIGHT

        mWindowManager!!.addView(mFloatView, wmParams)
        // If this view is not found, the ?. calls in initCallBack attach no tap or drag handlers.
        mVideoWindow = mFloatView?.findViewById(R.id.vvService)
    }

    override fun initCallBack(context: Context) {
        mVideoWindow?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // trtcCloud is set once the VideoParams event (and mModel) arrived: a tap before that does nothing.
                if (!ActivityUtils.isActivityExistsInStack(VideoActivity::class.java) && trtcCloud != null) {
                    // This guard stops a tap from opening a second VideoActivity.
                    VideoActivity.actionStart(v.context, mRoomId, mModel!!, false, "")
                    // trtcUserId stays "" until onUserEnter has fired. Posted once the new screen
                    // listens, 1000 ms later as VideoActivity posts VideoParams.
                    Global.handler?.postDelayed({ trtcCloud?.let { EventUtil.post(EventUtil.VideoUserEnter(it, trtcUserId)) } }, 1000)
                }
            }
        })
        mVideoWindow?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> { //获取手指按下的坐标
                        x = event.rawX.toInt()
                        y = event.rawY.toInt()
                        movingX = x
                    }
                    MotionEvent.ACTION_MOVE -> { //获取手指移动的距离
                        val nowX = event.rawX.toInt()
                        val nowY = event.rawY.toInt()
                        val movedX = nowX - x
                        val movedY = nowY - y

                        //更改坐标
                        x = nowX
                        y = nowY
                        // x is measured from the right edge, so a finger moving right must lower
                        // it. Example: x=100 and the finger moves 30 px right, so x becomes 70 and
                        // the window moves 30 px right. With TOP gravity, y simply grows downward.
                        wmParams!!.x = wmParams!!.x - movedX
                        wmParams!!.y = wmParams!!.y + movedY
                        mWindowManager!!.updateViewLayout(mFloatView, wmParams)
                    }
                    MotionEvent.ACTION_UP -> {
                        //松手后贴靠到最近的屏幕边缘
                        if (wmParams!!.x < ScreenUtils.getScreenWidth() / 2 - mFloatView!!.width / 2) {
                            wmParams!!.x = 0
                        } else {
                            wmParams!!.x = ScreenUtils.getScreenWidth() - mFloatView!!.width
                        }
                        mWindowManager!!.updateViewLayout(mFloatView, wmParams)

                        //手指离开屏幕时，按横向移动距离判断是否为拖动
                        if (Math.abs((event.rawX - movingX).toInt()) > 6) {
                            // Returning true holds back the UP event from the view, so no click
                            // fires after a drag of more than 6 px. Vertical-only drags still
                            // count as taps.
                            return true;
                        }
                    }
                    else -> {
                    }
                }
                // Returning false lets the view handle the event normally, which keeps the click
                // listener working.
                return false
            }
        })
    }

    fun setTRTC(model: VideoSignModel, listener: TRTCCloudListener) {
        // The shared instance is reused across calls and is released only by destroySharedInstance
        // in onDestroy.
        trtcCloud = TRTCCloud.sharedInstance(this)
        trtcCloud?.setListener(listener)
        trtcCloud?.enterRoom(
            TRTCCloudDef.TRTCParams(
                model.data.sdkappid,
                model.data.userId,
                model.data.userToken,
                mRoomId, "", ""
            ),
            TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL
        )
        trtcCloud?.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
        // Previews the front camera in the floating view, so the local image shows while
        // VideoActivity is closed.
        trtcCloud?.startLocalPreview(true, mVideoWindow)
        trtcCloud?.startLocalAudio()
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event) {
            is EventUtil.VideoParams -> {
                mRoomId = event.roomId
                mModel = event.model//设置房间
                VideoApi.signParams(object : XCallBack {
                    override fun success(result: String, msg: String?) {
                        val model = GsonUtils.fromJson(result, VideoSignModel::class.java)
                        setTRTC(model, object : TRTCCloudListener() {
                            override fun onUserEnter(userId: String?) {
                                // The !! throws if the SDK passes a null userId.
                                trtcUserId = userId!!
                                trtcCloud?.setRemoteViewFillMode(
                                    trtcUserId,
                                    TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT
                                )
                                // VideoActivity listens for this event to bind the remote user's
                                // video.
                                EventUtil.post(EventUtil.VideoUserEnter(trtcCloud!!, trtcUserId))
                            }

                            override fun onUserExit(userId: String?, reason: Int) {
                                trtcCloud?.stopRemoteView(userId)
                            }

                            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                                ToastUtils.showShort("错误: $errMsg[$errCode]")
                                // For this one error code the service leaves the room, which ends
                                // in onExitRoom and stops the service. All other errors only show
                                // a toast.
                                if (errCode == -3301) {
                                    trtcCloud?.exitRoom()
                                }
                            }

                            override fun onExitRoom(reason: Int) {
                                EventUtil.post(EventUtil.VideoExitRoom())
                                // Stopping the service runs onDestroy, which removes the overlay
                                // and releases the SDK.
                                ServiceUtils.stopService(VideoService::class.java)
                            }
                        })
                    }

                    override fun fail(reason: String?) {
                        // If signing fails, no room is entered and trtcCloud stays null, so taps
                        // on the overlay do nothing.
                        ToastUtils.showShort(reason)
                    }
                })
            }
            is EventUtil.VideoOperate -> {
                // 0 switches the camera and 1 leaves the room. Any other value is ignored, as are
                // both when no room was entered yet.
                when (event.type) {
                    0 -> trtcCloud?.switchCamera()
                    1 -> trtcCloud?.exitRoom()
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("查看Service结束。。。")
        mWindowManager?.removeView(mFloatView)
        // The listener is cleared before the instance is released, so callbacks arriving late no
        // longer reach this stopped service.
        trtcCloud?.setListener(null)
        trtcCloud = null
        TRTCCloud.destroySharedInstance()
    }
}
