// Stand-in for XPopup 2.x's LoadingPopupView: a spinner and its text in a dialog
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    public LoadingPopupView(Context context, String text) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(40, 40, 40, 40);
        row.addView(new ProgressBar(context));
        TextView label = new TextView(context);
        label.setText(text);
        label.setPadding(40, 0, 0, 0);
        row.addView(label);
        addView(row);
    }
}
