/*
 * Groups the contracts used by the PIN screens into nested interfaces. There is a source of saved
 * PIN time records, a view-side interface that a presenter drives for keys, errors, loading and
 * dialogs, and a dialog view with text setters, a button toggle and show/dismiss control.
 */
package com.branerio.sdk.facesign.pin;

import android.app.Dialog;
import android.view.View;

import com.branerio.sdk.facesign.base.BaseModel;
import com.branerio.sdk.facesign.base.DialogView;
import com.branerio.sdk.facesign.base.Startable;
import com.branerio.sdk.facesign.model.SavePinTimeInfo;

import java.util.List;

public interface PinContract {
    interface PinTimeView extends BaseModel {
        List<SavePinTimeInfo> getSavedTimes();
    }

    interface PinPresenterView extends Startable {
        void clearPin();

        int getRemainingTimes();

        String getKeyText(int keyType);

        void showDialog(Dialog dialog);

        void showError(String string);

        /**
         * Places the view for a key of the given keyType at a row and column; getKeyText supplies
         * the label for that same keyType.
         */
        void setKeyView(int row, int column, int keyType, View keyView);

        void setDialogListener(PinConfirmListener listener);

        SavePinTimeInfo getPinTimeInfo();

        void setLoading(boolean flag);

        /**
         * Extends PinConfirmListener with hooks that receive the dialog itself and, on confirm,
         * the entered PIN together with its SavePinTimeInfo record.
         */
        interface PinDialogCallback extends PinConfirmListener {
            void onDialogShown(Dialog dialog);

            void onDialogConfirm(Dialog dialog, String pin, SavePinTimeInfo pinTimeInfo);
        }
    }

    /**
     * Declares no methods of its own and only narrows PinConfirmListener to a separate type for
     * sign dialogs.
     */
    interface PinSignDialogCallback extends PinConfirmListener {
    }

    interface PinDialogView extends DialogView {
        String getInputText();

        void setSubtitleText(String string);

        void setTitleText(String string);

        void setMessageText(String string);

        /**
         * Takes a list of SavePinTimeInfo, the same element type that PinTimeView.getSavedTimes
         * returns.
         */
        void setPinTimes(List<SavePinTimeInfo> pinTimes);

        void setButtonEnabled(boolean flag);

        void show();

        void dismiss();

        boolean isShowing();
    }
}
