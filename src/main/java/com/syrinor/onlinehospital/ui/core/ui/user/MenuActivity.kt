/*
 * Shows a mini-program QR code and lets the user share the mini program to a WeChat chat.
 * initCallback asks UserApi.generateDoctorQRCode for the code as Base64 text and draws it into
 * iv_xiaochengxu. An unsuccessful result or a failed request falls back to getXiaoChengXuImg,
 * which loads a static image from the configured server with Glide. The title bar's right button
 * builds a WXMiniProgramObject message with a 200 by 200 thumbnail and sends it through the WeChat
 * API.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.DoctorQRCode
import com.syrinor.onlinehospital.util.ImageUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MenuActivity : BaseActivity() {

    override fun contentLayoutID(): Int {
        return R.layout.activity_menu
    }

    override fun getIntentData(bundle: Bundle?) {
    }

    override fun initUI() {
        bindTitle("小程序二维码")
        SetShowRightTextClick("分享小程序")
        // rightClick is dereferenced with !!, so this relies on SetShowRightTextClick just above
        // having set it.
        rightClick!!.setOnClickListener {
            val miniProgram = WXMiniProgramObject()
            miniProgram.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
            miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
            miniProgram.userName = "YOUR_MINI_PROGRAM_ID"     // 小程序原始id
            miniProgram.path = "/pages/wellcome/wellcome"            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
            val msg = WXMediaMessage(miniProgram)
            msg.title = "示例诊所互联网小程序"               // 小程序消息title
            msg.description = "示例诊所互联网小程序"         // 小程序消息desc
            // The drawable resource is decoded and scaled to 200 by 200 with filtering, then the
            // original is recycled because only the scaled copy is used from here on.
            var thumb = BitmapFactory.decodeResource(resources, R.drawable.wx_app)
            val bmp = Bitmap.createScaledBitmap(thumb, 200, 200, true)
            thumb.recycle()
            msg.thumbData = ImageUtil.bmpToByteArray(bmp, true)  // 小程序消息封面图片

            val req = SendMessageToWX.Req()
            req.transaction = ""
            req.message = msg
            // WXSceneSession sends the card to a single chat rather than to moments or favourites.
            req.scene = SendMessageToWX.Req.WXSceneSession
            WXAPIFactory.createWXAPI(this@MenuActivity, "YOUR_WX_APP_ID").sendReq(req)
        }

    }

    override fun initCallback() {
        UserApi.generateDoctorQRCode(object : XHttpCallBack<ApiResponseBase<DoctorQRCode>>() {
            override fun onSuccess(result: ApiResponseBase<DoctorQRCode>?) {
                // A null, empty or unsuccessful response takes the same fallback as a network
                // failure, so every outcome other than a drawn code goes on to try the static
                // server image.
                if (ObjectUtils.isNotEmpty(result) && result!!.success) {
                    // The text must contain a comma with the Base64 payload after the first one,
                    // as in a data URI: "data:image/png;base64,AAAA" gives "AAAA", while a second
                    // comma would cut the payload short.
                    val baseQRCode = result.data.baseQRCode.split(",")[1]
                    val byte: ByteArray = Base64.decode(baseQRCode, Base64.DEFAULT)
                    val bitmap: Bitmap = BitmapFactory.decodeByteArray(byte, 0, byte.size)

                    findViewById<ImageView>(R.id.iv_xiaochengxu).setImageBitmap(bitmap)
                } else {
                    getXiaoChengXuImg()
                }
            }

            override fun onFailure(e: Throwable?) {
                getXiaoChengXuImg()
            }
        })
    }

    private fun getXiaoChengXuImg() {
        val imgUrl =
            SPUtils.getInstance().getString(Const.Config.AGREEMENT) + "://" + SPUtils.getInstance()
                .getString(Const.Config.IP) + "/static/ehospital_wx_mini_qr_code.jpg";
        // Glide is tied to the application context from Global rather than to this activity, so
        // the request is not bound to the activity's lifecycle.
        Glide.with(Global.context!!).load(imgUrl).listener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable?>,
                isFirstResource: Boolean
            ): Boolean {
                LogUtils.e("onLoadFailed " + e);
                // Returning true marks the failure as handled, so Glide does not pass it on to the
                // target, and the view keeps whatever it showed before.
                return true;
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Because this listener returns true, Glide does not set the drawable on the
                // target itself, so it is set on the view here by hand.
                findViewById<ImageView>(R.id.iv_xiaochengxu).setImageDrawable(resource)
                return true;
            }
        }).into(findViewById<ImageView>(R.id.iv_xiaochengxu));
    }

    companion object {
        fun actionStart(context: Context) {
            val intent = Intent(context, MenuActivity::class.java)
            context.startActivity(intent)
        }
    }
}
