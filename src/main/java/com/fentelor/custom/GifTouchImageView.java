/*
 * A GifImageView subclass that adds no behavior beyond being inflated from layout XML.
 */
package com.fentelor.custom;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * 查看大图中的GIF
 */
public class GifTouchImageView extends GifImageView {

    public GifTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
