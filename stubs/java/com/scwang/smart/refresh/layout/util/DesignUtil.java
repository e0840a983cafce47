// Stand-in for the refresh-layout kernel's DesignUtil, which the build leaves out (it needs the Material library, not in this app): no AppBarLayout to follow
package com.scwang.smart.refresh.layout.util;

import android.view.View;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.listener.CoordinatorLayoutListener;

public class DesignUtil {
    public static void checkCoordinatorLayout(View content, RefreshKernel kernel, CoordinatorLayoutListener listener) {}
}
