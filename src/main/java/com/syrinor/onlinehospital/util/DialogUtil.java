/*
 * Static helpers that build and immediately show Android dialogs: a horizontal download progress
 * dialog, two single-field input dialogs, a patient information sheet whose entries open history
 * screens, a two-button confirmation and a one-button notice. Every call creates a fresh dialog
 * and keeps no reference to it, so nothing is shared between calls. Results come back only through
 * the callback interfaces declared at the end. OnSimpleEditConfirmCallback gets the typed text,
 * and OnConfirmCallback gets the confirm press plus, through OnCancelCallback, the cancel press.
 * The shorter showConfirmationDialog delegates to the longer overload with 确认 and 取消 as button
 * labels.
 */
package com.syrinor.onlinehospital.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.core.ui.consult.BirthHistoryActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.MedicalHistoryActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.PastHistoryActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.model.HealthInfoBean;

/**
 * 用于显示对话框的工具类.
 */
public class DialogUtil {
    /**
     * 显示进度条对话框
     * @param context
     * @return
     */
    public static ProgressDialog showProgressDialog(Context context) {
        // The dialog is returned already showing, so the caller drives its progress against the
        // maximum of 100 set below and closes it; a back press can cancel it, but an outside tap
        // cannot.
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平进度条
        mProgressDialog.setCancelable(true);// 是否可以取消对话框
        mProgressDialog.setCanceledOnTouchOutside(false);// 是否点击外部取消对话框
        mProgressDialog.setTitle("下载");
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage("正在下载中...");
        mProgressDialog.show();

        return mProgressDialog;
    }

    /**
     * 显示一个含有title和message的对话框, 按钮为"确认"和"取消"
     *
     * @param context
     * @param title
     * @param content
     * @param onConfirmCallback 确认回调. null代表无需回调
     */
    public static void showConfirmationDialog(Context context, CharSequence title, CharSequence content,OnConfirmCallback onConfirmCallback) {
        DialogUtil.showConfirmationDialog(context, title, content, onConfirmCallback, "确认", "取消");
    }

    /**
     * 显示输入退回原因的对话框
     *
     * @param context
     * @param content 输入框的初始内容
     */
    public static void showReturnDialog(Context context, String content, OnSimpleEditConfirmCallback onConfirmCallback){

        // Uses the platform AlertDialog rather than the appcompat one used further down, so
        // R.style.DialogStyle and the button colours do not apply here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请输入退回原因");
        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        // The box starts with content as its text, which the user may edit before submitting.
        editText.setText(content);
        editText.setLayoutParams(lp);
        builder.setView(editText);
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // onConfirmCallback is called without a null check, so it must be non-null; the
                // text goes back exactly as typed and may be empty.
                onConfirmCallback.onConfirm(editText.getText().toString());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling only closes the dialog; no callback hears about it, nor about a back
                // press.
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same layout and flow as showReturnDialog, but the box starts empty and expects the maximum
     * number of consultations to accept.
     */
    public static void showJieZhenDialog(Context context, OnSimpleEditConfirmCallback onConfirmCallback){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请输入最大接诊数");
        final EditText editText = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        editText.setLayoutParams(lp);
        // The number input type only limits the keyboard to digits; the value still arrives as a
        // string, possibly empty, and the callback must parse and check it.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(editText);
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onConfirmCallback.onConfirm(editText.getText().toString());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * healthInfoBean and its baseInfo must be non-null, because every field below is read from
     * them directly.
     */
    public static void showPaitentDialog(Context context, HealthInfoBean healthInfoBean,String cardNum){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("患者信息");

        // Inflated with a null root and attachToRoot false, since setView below gives the view its
        // parent. Name, sex, nation and ID number are concatenated directly, so a null value shows
        // the text null, while fields passed through TextUtil.getText show nothing after the
        // label.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_patient_info, null,false);

        ((TextView)view.findViewById(R.id.tv_name)).setText("姓名：" + healthInfoBean.baseInfo.name);
        ((TextView)view.findViewById(R.id.tv_sex)).setText("性别：" + healthInfoBean.baseInfo.sex);
        ((TextView)view.findViewById(R.id.tv_nation)).setText("民族：" + healthInfoBean.baseInfo.nationName);
        ((TextView)view.findViewById(R.id.tv_marriage)).setText("婚姻状况：" + TextUtil.getText(healthInfoBean.baseInfo.maritalStatusName));
        ((TextView)view.findViewById(R.id.tv_birthday)).setText("出生日期：" + TextUtil.getText(healthInfoBean.baseInfo.bornDate));
        ((TextView)view.findViewById(R.id.tv_abo)).setText("血型：" + TextUtil.getText(healthInfoBean.baseInfo.aboName ));
        ((TextView)view.findViewById(R.id.tv_identity)).setText("身份证：" + healthInfoBean.baseInfo.idNum);
        ((TextView)view.findViewById(R.id.tv_job)).setText("职业：" + TextUtil.getText(healthInfoBean.baseInfo.occupationName));
        ((TextView)view.findViewById(R.id.tv_address)).setText("现住地址：" + TextUtil.getText(healthInfoBean.baseInfo.address));
        ((TextView)view.findViewById(R.id.tv_deformity)).setText("残疾情况：" + TextUtil.getText(healthInfoBean.baseInfo.disabilityName));
        ((TextView)view.findViewById(R.id.tv_allergy)).setText("药物过敏史：" + TextUtil.getText(healthInfoBean.allergyHistory));
        ((TextView)view.findViewById(R.id.tv_disease)).setText("疾病史：" + TextUtil.getText(healthInfoBean.diseaseHistory));
        ((TextView)view.findViewById(R.id.tv_operation)).setText("手术史：" + TextUtil.getText(healthInfoBean.operationHistory));
        // Only the exact string 男 hides the tv_fenmianshi entry; any other value, including null,
        // keeps it visible with its click handler.
        if("男".equals(healthInfoBean.baseInfo.sex)){
            view.findViewById(R.id.tv_fenmianshi).setVisibility(View.GONE);
        }
        // Each entry opens another screen through the Kotlin companion's actionStart while the
        // dialog stays open behind it; tv_jiuzhenshi needs only cardNum, the other two need the
        // whole bean.
        view.findViewById(R.id.tv_jiwangshi).setOnClickListener(v -> {
            PastHistoryActivity.Companion.actionStart(context,healthInfoBean);
        });
        view.findViewById(R.id.tv_jiuzhenshi).setOnClickListener(v -> {
            MedicalHistoryActivity.Companion.actionStart(context,cardNum);
        });
        view.findViewById(R.id.tv_fenmianshi).setOnClickListener(v -> {
            BirthHistoryActivity.Companion.actionStart(context,healthInfoBean);
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    public static void showConfirmationDialog(Context context, CharSequence title,
                                              CharSequence content,OnConfirmCallback onConfirmCallback,
                                              CharSequence positiveButtonText, CharSequence negativeButtonText) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.DialogStyle);
        // A null or empty title falls back to 提示, so the dialog always has a heading.
        if (TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle("提示");
        } else {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setMessage(content);

        // Cancelling by back press closes the dialog without calling onCancel, since only the
        // negative button forwards to the callback.
        dialogBuilder.setCancelable(true);

        // A null label falls back to 确认, so the longer overload accepts nulls for default button
        // text.
        dialogBuilder.setPositiveButton(positiveButtonText == null ? "确认" : positiveButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirmCallback != null) {
                            // Confirm runs first, then the dialog is cancelled and dismissed; with
                            // a null callback the button only closes it.
                            onConfirmCallback.onConfirm();
                        }
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });

        dialogBuilder.setNegativeButton(negativeButtonText == null ? "取消" : negativeButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(onConfirmCallback!=null){
                            onConfirmCallback.onCancel(dialog);
                        }
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Button colours are set in onShow because getButton returns null until the dialog
                // has been shown and its buttons created.
                alertDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#92959f"));
                alertDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00d2ff"));
            }

        });
        alertDialog.show();

    }

    /**
     * Shows a single button labelled 确定 in the negative slot, so pressing it calls onCancel and
     * never onConfirm; the callback may be null.
     */
    public static void showSimpleDialog(Context context, CharSequence title, String content,OnConfirmCallback onConfirmCallback) {

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context,R.style.DialogStyle);
        if (TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle("提示");
        } else {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setMessage(content);

        dialogBuilder.setCancelable(true);

        dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onConfirmCallback!=null){
                    onConfirmCallback.onCancel(dialog);
                }
                dialog.cancel();
                dialog.dismiss();
            }
        });

        // builder.show creates and shows the dialog in one step, and no button colouring is
        // applied, so the theme's default colour is used.
        dialogBuilder.show();

    }

    /**
     * 输入框弹窗点击提交的回调
     */
    public interface OnSimpleEditConfirmCallback{
        void onConfirm(String content);
    }
    /**
     * 弹窗点击确认的回调
     */
    public interface OnConfirmCallback extends OnCancelCallback{
        /**
         * Extending OnCancelCallback means every implementation must supply both methods, even
         * when showSimpleDialog will only ever call onCancel.
         */
        void onConfirm();
    }

    /**
     * 弹窗点击取消的回调
     */
    public interface OnCancelCallback{
        void onCancel(DialogInterface dialog);
    }
}
