/*
 * Shows a dialog pinned to the top of the screen where a PIN is typed on a custom keyboard bound
 * to the input view. Every submit and cancel goes to a PinInputPresenter made by newPresenter. The
 * layout depends on two flags. With rememberPin, which the constructor stores on the presenter,
 * the dialog shows the save checkbox with its own confirm and cancel buttons; otherwise it uses a
 * bottom bar, and autoSubmit can submit as soon as the PIN is complete. The dialog also serves as
 * the presenter's PinView, so the presenter reads the typed text and the checkbox state back from
 * it. Outside code records each wrong PIN through onWrongPin.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.base.BaseDialog;
import com.branerio.sdk.facesign.base.Startable;
import com.branerio.sdk.facesign.model.SavePinTimeInfo;
import com.branerio.sdk.facesign.utils.KeyboardBinder;
import com.branerio.sdk.facesign.view.MyKeyboardView;
import com.branerio.sdk.facesign.view.PinInputView;

import java.util.List;

/**
 * 保存签名口令对话框
 */
public class PinInputDialog extends BaseDialog implements View.OnClickListener, PinView,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Dialog that collects the PIN through a custom keyboard. Every submit and cancel decision is
     * passed to the presenter. isAttemptsExhausted compares the wrong-PIN count with this value.
     */
    public static final int MAX_PIN_ATTEMPTS = 6;

    /**
     * Holds the typed digits; getInputText reads its buffer and setSubtitleText fills it.
     */
    private PinInputView pinInput;
    private MyKeyboardView keyboardView;
    /**
     * Shows the text passed to onWrongPin; onDelete empties it again.
     */
    private TextView fileNameText;
    /**
     * Its checked state is what the presenter reads as isSavePinChecked, and each change of state
     * is forwarded to setLoading.
     */
    private CheckBox savePwdCheckBox;
    private Button cancelButton;
    private Button sureButton;
    private Window window;
    /**
     * Only onContentReady copies this into the input, so it has to be set through setMessageText
     * before that runs; a later change is never applied.
     */
    public String pendingPin; // 待填入输入框的内容
    /**
     * When true and rememberPin is false, a complete PIN is submitted at once and the confirm text
     * is hidden; the rememberPin layout ignores it.
     */
    private boolean autoSubmit = false;
    /**
     * Raised by onWrongPin and read by isAttemptsExhausted. This class never lowers it.
     */
    private int wrongPinCount = 0; // 计数

    @Override
    protected Startable createPresenter() {
        return newPresenter();
    }

    public PinInputDialog(Context context, boolean autoSubmit, boolean toUpLoad) {
        super(context);
        // Both flags are written after super(context) returns, so code run by the base constructor
        // sees them at their defaults; the presenter must already exist here because the next line
        // dereferences it.
        this.autoSubmit = autoSubmit;
        ((PinInputPresenter) presenter).rememberPin = toUpLoad;
    }

    public PinInputDialog(Context context, boolean autoSubmit) {
        // With rememberPin false, the save-checkbox layout is not used.
        this(context, autoSubmit, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        return View.inflate(context, R.layout.gdca_pin_activity_input, null);
    }

    @Override
    protected void initViews(View view) {
        keyboardView = (MyKeyboardView) this.findViewById(R.id.keyboard_view);
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        pinInput = (PinInputView) findViewById(R.id.pinInput);
        savePwdCheckBox = (CheckBox) findViewById(R.id.cb_savePwd);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        sureButton = (Button) findViewById(R.id.btn_sure);

        // Without rememberPin the checkbox and its two buttons are hidden and the bottom bar is
        // used; with rememberPin the bar is hidden and btn_sure and btn_cancel are wired instead.
        if (!((PinInputPresenter) presenter).rememberPin) {
            savePwdCheckBox.setVisibility(View.GONE);
            sureButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            if (!autoSubmit) {
                findViewById(R.id.line_bottomBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_sure).setOnClickListener(this);
            } else {
                // With autoSubmit there is no confirm control, so submission happens only from
                // onPinComplete.
                findViewById(R.id.tv_sure).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.line_bottomBtn).setVisibility(View.GONE);
            cancelButton.setOnClickListener(this);
            sureButton.setOnClickListener(this);
        }
        // tv_cancel is wired in both layouts and, like btn_cancel, leads to the presenter's
        // showDialog.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The listener is set even when the checkbox is hidden, so a setButtonEnabled call from
        // the presenter still reaches setLoading.
        savePwdCheckBox.setOnCheckedChangeListener(this);
        // The binder is not stored; only its construction, which receives both views, is needed
        // here.
        new KeyboardBinder(getContext(), pinInput, keyboardView);
        pinInput.setListener(new PinInputView.OnPinChangeListener() {
            @Override
            public void onPinComplete(StringBuilder buffer) {
                // Auto-submission needs autoSubmit and no rememberPin, which matches the layout
                // without confirm controls; the trimmed buffer goes to showError, the presenter's
                // submit path.
                if (autoSubmit && !((PinInputPresenter) presenter).rememberPin)
                    ((PinPresenter) presenter).showError(buffer.toString().trim());
            }

            @Override
            public void onPinChanged(StringBuilder stringBuilder) {

            }
        });
        pinInput.setOnDeteleListener(new PinInputView.OnPinDeleteListener() {

            @Override
            public void onDelete(StringBuilder buffer) {
                // Deleting a digit clears the text that onWrongPin set.
                fileNameText.setText("");
            }
        });

        // A back press or any other cancel of the dialog takes the same route as the cancel
        // buttons, so a set listener's onDialogShown runs instead of a plain dismiss.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((PinPresenter) presenter).showDialog(PinInputDialog.this);
            }
        });
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Prefills only when setMessageText supplied a non-empty value; setSubtitleText writes it
        // into the PIN input.
        if (!TextUtils.isEmpty(pendingPin)) {
            setSubtitleText(pendingPin);
        }
    }

    /**
     * newPresenter is protected and typed PinInputPresenter, so an override can supply another
     * presenter while every cast to PinInputPresenter in this class still holds.
     */
    protected PinInputPresenter newPresenter() {

        return new PinInputPresenter(this);
    }

    @Override
    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {

        } else {

        }
    }

    @Override
    public void setButtonEnabled(boolean btnEnabled) {
        // Drives the checkbox, not a button. When this changes its state, onCheckedChanged fires,
        // so passing false also makes the presenter remove the saved duration.
        savePwdCheckBox.setChecked(btnEnabled);
    }

    @Override
    public void setSubtitleText(String subTitle) {
        if (TextUtils.isEmpty(subTitle)) {

        } else {
            // Writes a non-empty value into the PIN input; an empty or null value leaves the input
            // as it is.
            pinInput.fillPin(subTitle);
        }
    }

    @Override
    public String getInputText() {
        // Trimmed, so spaces around the buffer never reach the presenter.
        return pinInput.getBuilder().toString().trim();
    }

    @Override
    public void setMessageText(String messageText) {
        this.pendingPin = messageText;
    }

    @Override
    public boolean isSavePinChecked() {
        return savePwdCheckBox.isChecked();

    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(): full width, content height, top
        // gravity and a transparent background.
        super.show();
        window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        // A touch outside does not close the dialog; only the cancel controls or a cancel event
        // end it, through the presenter.
        setCanceledOnTouchOutside(false);
        getWindow().setAttributes(lp);

    }

    @Override
    public void setPinTimes(List<SavePinTimeInfo> pinTimeInfos) {

    }

    @Override
    public void onClick(View v) {
        // Cancel and confirm each have two ids because the two layouts set up in initViews use
        // different controls; both ids of a pair lead to the same presenter call.
        if (v.getId() == R.id.tv_cancel || v.getId() == R.id.btn_cancel) {
            ((PinPresenter) presenter).showDialog(this);
        } else if (v.getId() == R.id.tv_sure || v.getId() == R.id.btn_sure) {
            ((PinPresenter) presenter).showError(getInputText());
        } else if (v.getId() == R.id.rl_pickTime) {
            // Time options are loaded into the view only while the save checkbox is ticked.
            if (savePwdCheckBox.isChecked())
                ((PinPresenter) presenter).clearPin();
        }
    }

    // --------------UI更新方法----------------

    /**
     * 计数加一并显示文本
     *
     * @param input 显示的文本
     */
    public void onWrongPin(String input) {
        // Each call counts one more wrong PIN.
        wrongPinCount++;
        // The count rises even for empty input; the shown text is cleared only by the next digit
        // deletion.
        fileNameText.setText(input);
    }

    /**
     * 获取计数
     *
     * @return 计数值
     */
    public int getWrongPinCount() {
        return wrongPinCount;
    }

    /**
     * 检查计数是否达到MAX_PIN_LENGTH
     *
     * @return 检查结果
     */
    public boolean isAttemptsExhausted() {
        // Example: after six onWrongPin calls getWrongPinCount is 6 and this returns true; after
        // five it returns false.
        return getWrongPinCount() == MAX_PIN_ATTEMPTS;
    }

    /**
     * 设置对话框回调
     *
     * @param listener 回调对象
     */
    public void setConfirmListener(PinConfirmListener listener) {
        ((PinPresenter) presenter).setDialogListener(listener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the save checkbox is handled; setLoading clears the saved duration when the box is
        // unticked.
        if (buttonView.getId() == R.id.cb_savePwd) {
            ((PinPresenter) presenter).setLoading(isChecked);
        }
    }
}
