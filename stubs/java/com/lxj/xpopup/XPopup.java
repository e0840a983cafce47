// Stand-in for XPopup 2.x's XPopup.Builder: loading, confirm, list and image-viewer popups on platform dialogs
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import java.util.Collections;
import java.util.List;

public class XPopup {
    public static class Builder {
        private final Context context;
        private boolean touchOutside = true, backPressed = true;
        private View atView;

        public Builder(Context context) { this.context = context; }

        public Builder dismissOnTouchOutside(boolean dismiss) { touchOutside = dismiss; return this; }

        public Builder dismissOnBackPressed(boolean dismiss) { backPressed = dismiss; return this; }

        public Builder atView(View view) { atView = view; return this; }

        public LoadingPopupView asLoading(String text) { return apply(new LoadingPopupView(context, text)); }

        public BasePopupView asConfirm(String title, String content, OnConfirmListener listener) {
            return apply(new BasePopupView(context) {
                @Override protected void build(AlertDialog.Builder b) {
                    b.setTitle(title).setMessage(content).setNegativeButton("取消", null)
                            .setPositiveButton("确定", (d, w) -> { if (listener != null) listener.onConfirm(); });
                }
            });
        }

        public BasePopupView asCenterList(String title, String[] data, OnSelectListener listener) {
            BasePopupView popup = apply(new BasePopupView(context) {
                @Override protected void build(AlertDialog.Builder b) { b.setTitle(title); }
            });
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, data));
            list.setOnItemClickListener((parent, view, position, id) -> {
                popup.dismiss();
                if (listener != null) listener.onSelect(position, data[position]);
            });
            popup.addView(list);
            return popup;
        }

        /** icons are not shown */
        public BasePopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) { return asCenterList(null, data, listener); }

        public ImageViewerPopupView asImageViewer(ImageView srcView, int position, List<Object> urls, OnSrcViewUpdateListener listener, XPopupImageLoader loader) {
            return apply(new ImageViewerPopupView(context, srcView, position, urls, listener, loader));
        }

        public ImageViewerPopupView asImageViewer(ImageView srcView, Object url, XPopupImageLoader loader) {
            return asImageViewer(srcView, 0, Collections.singletonList(url), null, loader);
        }

        /**
         * Every popup kind gets atView here, so a confirm or loading popup built with atView also
         * shows as a dropdown, and without its title or buttons. XPopup uses atView only to place
         * attached popups.
         */
        private <P extends BasePopupView> P apply(P popup) {
            popup.setOptions(touchOutside, backPressed, atView);
            return popup;
        }
    }
}
