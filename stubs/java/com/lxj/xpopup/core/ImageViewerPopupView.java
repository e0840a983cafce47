// Stand-in for XPopup 2.x's ImageViewerPopupView: a full-screen pager of images drawn by the given loader; a tap closes it
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    /** the thumbnail that the shown image belongs to */
    private ImageView srcView;

    public ImageViewerPopupView(Context context, ImageView srcView, int position, List<Object> urls, OnSrcViewUpdateListener listener, XPopupImageLoader loader) {
        super(context);
        this.srcView = srcView;
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return urls.size(); }

            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override public Object instantiateItem(ViewGroup container, int p) {
                // This is a plain ImageView without pinch-zoom, while XPopup's viewer uses
                // zoomable photo views and animates from srcView.
                ImageView image = new ImageView(container.getContext());
                image.setOnClickListener(v -> dismiss());
                loader.loadImage(p, urls.get(p), image);
                container.addView(image);
                return image;
            }

            @Override public void destroyItem(ViewGroup container, int p, Object object) { container.removeView((View) object); }
        });
        pager.setCurrentItem(position);
        if (listener != null) pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int p) { listener.onSrcViewUpdate(ImageViewerPopupView.this, p); }
        });
        addView(pager);
    }

    @Override protected Dialog createDialog() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(this);
        return dialog;
    }

    /**
     * This only stores the view, while XPopup uses it as the target of the closing animation.
     */
    public void updateSrcView(ImageView view) { srcView = view; }
}
