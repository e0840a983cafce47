/*
 * Holds the PIN dialog's logic for an optional saved-PIN duration. start restores the last saved
 * choice from shared preferences. setKeyView records a new choice and persists it while the save
 * box is ticked, and getPinTimeInfo turns this state into the SavePinTimeInfo passed to the
 * confirm listener. Submit and cancel go to a PinConfirmListener when one is set; otherwise the
 * view is dismissed. The durations come from a PinTimeProvider model, and a position in its list
 * serves as the selection index.
 */
package com.branerio.sdk.facesign.pin;

import android.app.Dialog;
import android.view.View;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.base.BaseModel;
import com.branerio.sdk.facesign.base.BasePresenter;
import com.branerio.sdk.facesign.model.SavePinTimeInfo;
import com.branerio.sdk.facesign.utils.SharedPrefsHelper;

import java.util.List;

/**
 * 保存签名口令对话框的presenter
 */
public class PinInputPresenter extends BasePresenter implements PinPresenter {

    /**
     * One preference entry holds the whole SavePinTimeInfo object; setLoading(false) deletes it
     * and setKeyView overwrites it.
     */
    private static final String SAVE_TIME_KEY = "sp_key_savetime_value"; // 保存配置关键字
    /**
     * Set by the dialog constructor; while it is false getPinTimeInfo always returns null.
     */
    public boolean rememberPin; // 是否记住PIN
    /**
     * When null, submit and cancel simply dismiss the view.
     */
    private PinConfirmListener callback; // 对话框回调
    /**
     * Stays null until clearPin loads it; getPinTimeInfo uses an explicit selection only once this
     * is loaded.
     */
    private List<SavePinTimeInfo> timeOptions; // 时间选项
    /**
     * -1 means no choice; any other value is a position in the model's list.
     */
    private int selectedIndex = -1; // 选定索引
    private SavePinTimeInfo savedTime; // 保存时间

    @Override
    public BaseModel createModel() {
        // createTimeModel returns PinTimeProvider, so that type must be assignable to BaseModel
        // for this to compile.
        return createTimeModel();
    }

    public PinInputPresenter(PinInputDialog view) {
        super(view);
    }

    @Override
    public void start() {
        // 读取上次保存记录
        savedTime = (SavePinTimeInfo) SharedPrefsHelper.getInstance(context).getObject(SAVE_TIME_KEY, null);
        // With a saved duration the checkbox gets ticked, which reaches setLoading(true), and that
        // call leaves the stored entry in place.
        if (savedTime != null) {
            // indexOf compares with equals, so the restored object finds its position only if
            // SavePinTimeInfo's equals matches it; otherwise the index stays -1 and savedTime
            // remains the fallback in getPinTimeInfo.
            selectedIndex = ((PinTimeProvider) model).getSavedTimes().indexOf(savedTime);
            ((PinView) view).setTitleText(context.getText(R.string.gdca_tips_save_pwd_time)
                    + savedTime.getTimeDescribe());
            ((PinView) view).setButtonEnabled(true);
        }
    }

    /**
     * 获取对话框设置的使用时长
     *
     * @return 时长数值
     */
    @Override
    public SavePinTimeInfo getPinTimeInfo() {
        if (!rememberPin) {
            return null;
        }
        // An explicit selection from the loaded list wins over the restored savedTime, and both
        // need the save box ticked. Example: selectedIndex 6 with the options loaded returns the
        // 10 MIN entry.
        if (selectedIndex != -1 && ((PinView) view).isSavePinChecked()) {
            if (timeOptions != null && timeOptions.size() > 0) {
                return timeOptions.get(selectedIndex);
            }
        }
        // The fallback's start time is set to now on every call.
        if (savedTime != null && ((PinView) view).isSavePinChecked()) {// 取默认保存值
            savedTime.setStartSaveTime(System.currentTimeMillis());
            return savedTime;
        }
        return null;
    }

    @Override
    public int getRemainingTimes() {
        // Returns the selection index, not a count; -1 when nothing is chosen.
        return selectedIndex;
    }

    /**
     * 根据索引获取对应时间选项的文本
     *
     * @param index 指定索引
     * @return 时间文本
     */
    @Override
    public String getKeyText(int index) {
        // Reads the model list directly, so it works before clearPin; an index outside the list
        // throws from List.get.
        return ((PinTimeProvider) model).getSavedTimes().get(index).getTimeDescribe();
    }

    // ----------对外的事件接口方法-----------

    /**
     * 提交对话框，执行回调或关闭
     *
     * @param input 输入参数
     */
    @Override
    public void showError(String input) {
        // A ticked box with no chosen duration stops the submit with a toast. Otherwise the input
        // and getPinTimeInfo's result, which may be null, go to the listener, or the view is
        // dismissed.
        if (((PinView) view).isSavePinChecked() && selectedIndex == -1) {
            ((PinView) view).showToast("请" + context.getString(R.string.gdca_tips_set_save_pwd_time));
        } else {
            if (callback != null)
                callback.onDialogConfirm((Dialog) view, input, getPinTimeInfo());
            else
                ((PinView) view).dismiss();
        }
    }

    /**
     * 取消对话框，执行回调或关闭
     *
     * @param dialog 输入参数
     */
    @Override
    public void showDialog(Dialog dialog) {
        // On cancel, a set listener receives the dialog through onDialogShown; without a listener
        // the view is dismissed.
        if (callback != null) {
            callback.onDialogShown(dialog);
        } else {
            ((PinView) view).dismiss();
        }
    }

    @Override
    public void clearPin() {
        // With PinTimeModel this is the model's cached list itself, so a start time that
        // setKeyView stamps on a model entry shows through timeOptions.
        timeOptions = ((PinTimeProvider) model).getSavedTimes();
        ((PinView) view).setPinTimes(timeOptions);
    }

    @Override
    public void setLoading(boolean checked) {
        // Only unticking acts, by deleting the stored duration; storing happens in setKeyView.
        if (!checked) {
            SharedPrefsHelper.getInstance(context).remove(SAVE_TIME_KEY);
        }
    }

    @Override
    public void setKeyView(int id, int position, int requestCode, View view) {
        // id is used as the position in the model list.
        selectedIndex = id;
        ((PinTimeProvider) model).getSavedTimes().get(id).setStartSaveTime(System.currentTimeMillis());
        // The choice is persisted only while the box is ticked; show() runs afterwards in either
        // case.
        if (((PinView) this.view).isSavePinChecked()) {
            SharedPrefsHelper.getInstance(context).putObject(SAVE_TIME_KEY, ((PinTimeProvider) model).getSavedTimes().get(id));
        }
        ((PinView) this.view).show();
    }

    /**
     * 设置对话框监听器
     *
     * @param listener 监听对象
     */
    @Override
    public void setDialogListener(PinConfirmListener listener) {
        this.callback = listener;
    }

    public PinTimeProvider createTimeModel() {
        // Each presenter gets its own model and therefore its own cached list.
        return new PinTimeModel();
    }

   
}
