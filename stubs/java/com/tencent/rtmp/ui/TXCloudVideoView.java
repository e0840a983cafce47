// Stand-in for the TRTC SDK's TXCloudVideoView (video renderer, not rebuilt): an empty frame
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context, AttributeSet attrs) { super(context, attrs); }
}
