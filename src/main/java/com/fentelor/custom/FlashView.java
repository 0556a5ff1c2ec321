/*
 * A ViewPager that shows a list of image addresses, one ImageView per page, loaded through the
 * shared ImageLoader. setImageUris replaces the list and notifies the adapter. Because
 * getItemPosition answers POSITION_NONE, each existing page is then rebuilt from the new list. A
 * click on a page passes that page's position to the listener set through setOnPageClickListener.
 */
package com.fentelor.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播条：每张图片一页，点击某页时回调它的位置
 */
public class FlashView extends ViewPager {

    /**
     * Starts empty, so getCount is 0 until images are set.
     */
    private List<String> imageUris = new ArrayList<>();
    private FlashViewListener listener;

    public interface FlashViewListener {
        void onClick(int position);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new FlashAdapter());
    }

    public void setImageUris(List<String> imageUris) {
        this.imageUris = imageUris;
        getAdapter().notifyDataSetChanged();
    }

    public void setOnPageClickListener(FlashViewListener listener) {
        this.listener = listener;
    }

    class FlashAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after a page was built
                    // still gets that page's clicks.
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
            // This needs the ImageLoader to be initialized already; BaseApplication does that in
            // onCreate.
            ImageLoader.getInstance().displayImage(imageUris.get(position), iv);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so new images
            // show even at positions that already existed.
            return POSITION_NONE;
        }
    }
}
