/*
 * Runs face verification for a person and, when it passes, starts PinManager's saved-PIN input to
 * reset the signing PIN, reporting the outcome to a result listener. startFaceVerify passes the
 * name and ID number to FaceVerifyManager in advanced mode. Its error and fail callbacks map to
 * the face-check code, cancel maps to the user-cancel code, and success chains into resetPin. With
 * a null listener, every result is dropped.
 */
package com.branerio.sdk.facesign;

import android.content.Context;

import com.branerio.sdk.facesign.easywebank.FaceVerifyManager;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.branerio.sdk.facesign.pin.PinManager;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

public class FaceSignManager {

  /**
   * Volatile, so a thread that sees a non-null instance also sees it fully constructed under the
   * double-checked lock below.
   */
  private volatile static FaceSignManager instance;

  public static FaceSignManager getInstance() {
    if (instance == null) {
      synchronized (FaceSignManager.class) {
        if (instance == null) {
          instance = new FaceSignManager();
        }
      }
    }

    return instance;
  }

  /**
   * 开始活体鉴别，可以重置免pin签署密码
   */
  public void startFaceVerify(final Context context, PersonAuthInfo personAuthInfo
      , final String voucherId, final GdcaResultListener listener) {

    // A null personAuthInfo sends empty name and ID strings instead of failing here.
    String personName = personAuthInfo != null ? personAuthInfo.getPersonName() : "";
    String idNo = personAuthInfo != null ? personAuthInfo.getIdNo() : "";
    FaceVerifyManager.getInstance()
        .verify(context, personName, idNo, "0", FaceVerifyStatus.Mode.ADVANCED, new
            FaceVerifyManager.VerifyCallback() {
              @Override
              public void onEnd() {

              }

              @Override
              public void onStart() {

              }

              @Override
              public void onError(int errorCode, String msg) {
                if (listener != null) {
                  // Error and fail both drop the verifier's own code and report 30004 with the
                  // verifier's message.
                  listener.onResultError(ErrorCode.WEBANK_ERROR
                      .getErrorCode(), msg);
                }
              }

              @Override
              public void onFail(int errorCode, String msg) {
                if (listener != null) {
                  listener.onResultError(ErrorCode.WEBANK_ERROR
                      .getErrorCode(), msg);
                }
              }

              @Override
              public void onSuccess(String msg) {
                resetPin(context, voucherId, listener);
              }

              @Override
              public void onCancel(int errorCode, String msg) {
                if (listener != null) {
                  // Cancel ignores the verifier's code and message and reports 10003 with the
                  // enum's own message.
                  listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode()
                      , ErrorCode.USER_CANCEL_CODE.getMsg());
                }
              }
            }
        );
  }

  /**
   * 重新设置免pin签署密码
   */
  private void resetPin(Context context, final String voucherId, final GdcaResultListener
      listener) {
    // Opens saved-PIN input for the voucher. The callback's type decides between the success and
    // error reports.
    PinManager.getInstance().startSavedPinInput(context, voucherId, new
        PinManager.PinActionCallback() {
      @Override
      public void onActionResult(int type, int errorCode, String errorMsg) {
        // Type 1 is success. Any other type passes the callback's error code to the listener, and
        // loading is hidden either way.
        if (type == 1) {
          LoadingManager.getInstance().dismiss();
          if (listener != null) {
            listener.onResultSuccess("重置Pin码成功");
          }
        } else {
          LoadingManager.getInstance().dismiss();
          if (listener != null) {
            listener.onResultError(errorCode, errorMsg);
          }
        }
      }
    });
  }
}
