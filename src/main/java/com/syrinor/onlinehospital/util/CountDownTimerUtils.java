/*
 * Counts down the remaining consultation time and shows it in a TextView as minutes and seconds.
 * The view stays unclickable while the timer ticks and becomes clickable again when it finishes.
 * When the remaining whole seconds reach 60 and a context was given, a confirmation dialog asks
 * whether to extend, and confirm is forwarded to mCallback. setOnConfirmCallback must therefore be
 * called before that tick. On completion the final text is set first, then mFinishCallback runs if
 * one was set.
 */
package com.syrinor.onlinehospital.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;
    long time;
    private Context mContext;
    private String mId;
    public CountDownTimerUtils(Context context,TextView textView, long millisInFuture, long countDownInterval, String id) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        mContext=context;
        mId=id;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //设置不可点击
        if(mTextView==null) return;
        mTextView.setClickable(false);
        // Seconds are floored, so 60,999 ms and 60,000 ms both give 60, and every tick that floors
        // to 60 shows the dialog.
        time=millisUntilFinished/1000L;
        if (((int)time)==60){
           try {
               if(mContext!=null) {
                   DialogUtil.showConfirmationDialog(mContext,"确定","已经没有问诊时间是否延长?", new DialogUtil.OnConfirmCallback() {
                       @Override
                       public void onConfirm() {
                           mCallback.onConfirm();
                       }

                       @Override
                       public void onCancel(DialogInterface dialog) {

                       }
                   });
               }
           }catch (Exception e){
               e.printStackTrace();
           }
        }
        mTextView.setText("剩余问诊时间："+ TimeUtil.getRemainSec((int)time));//设置倒计时时间
    }

    public Callback mCallback;
    public interface Callback{
        void onConfirm();
    }
    public void setOnConfirmCallback(Callback callback){
        this.mCallback=callback;
    }

    public interface FinishCallback{
        void onFinish();
    }

    public FinishCallback mFinishCallback;

    public void setOnFinishmCallback(FinishCallback callback){
        this.mFinishCallback=callback;
    }

    @Override
    public void onFinish() {
        mTextView.setText("已无剩余时间");
        mTextView.setClickable(true);
        if(mFinishCallback!=null){
            mFinishCallback.onFinish();
        }
    }
}
