// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout: the served 2.x layout (which takes the 1.x listeners, subtypes of its own), with a text header, and a text footer once load-more is wanted
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default header here is a line of text, while SmartRefreshLayout 1.x falls back to
        // its radar header when no header creator is set.
        setRefreshHeader(new StateText(context, true));
    }

    @Override public com.scwang.smart.refresh.layout.api.RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        if (getRefreshFooter() == null) setRefreshFooter(new StateText(getContext(), false));
        return super.setOnLoadMoreListener(listener);
    }

    /** the header's or footer's line of text, following the pull */
    static class StateText extends SimpleComponent implements RefreshHeader, RefreshFooter {
        private final boolean header;
        private final TextView text;

        StateText(Context context, boolean header) {
            super(context, null, 0);
            this.header = header;
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 40, 0, 40);
            addView(text, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override public void onStateChanged(com.scwang.smart.refresh.layout.api.RefreshLayout layout, RefreshState old, RefreshState state) {
            String what = header ? "刷新" : "加载";
            if (state.isOpening) text.setText("正在" + what + "...");
            else if (state.isReleaseToOpening) text.setText("释放立即" + what);
            else if (state.isDragging) text.setText(header ? "下拉刷新" : "上拉加载更多");
            else if (state.isFinishing) text.setText(what + "完成");
        }
    }
}
