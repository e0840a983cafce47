// Stand-in for XPopup 2.x's BasePopupView: the popup's content, shown in a platform AlertDialog, or in a PopupWindow under the view given to atView
package com.lxj.xpopup.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class BasePopupView extends FrameLayout {
    private boolean touchOutside = true, backPressed = true;
    private View atView;
    private Dialog dialog;
    private PopupWindow window;

    public BasePopupView(Context context) { super(context); }

    public void setOptions(boolean touchOutside, boolean backPressed, View atView) {
        this.touchOutside = touchOutside;
        this.backPressed = backPressed;
        this.atView = atView;
    }

    /** sets the dialog's title, message and buttons */
    protected void build(AlertDialog.Builder b) {}

    protected Dialog createDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        if (getChildCount() > 0) b.setView(this);
        build(b);
        return b.create();
    }

    public BasePopupView show() {
        if (atView != null) {
            if (window == null) {
                // This PopupWindow path does not apply backPressed, while XPopup's
                // dismissOnBackPressed also covers attached popups.
                window = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, touchOutside);
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
            window.showAsDropDown(atView);
            return this;
        }
        if (dialog == null) {
            dialog = createDialog();
            dialog.setCancelable(backPressed);
            dialog.setCanceledOnTouchOutside(touchOutside);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        if (window != null) window.dismiss();
    }

    public boolean isShow() { return dialog != null ? dialog.isShowing() : window != null && window.isShowing(); }
}
