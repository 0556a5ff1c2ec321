/*
 * A pinch scales the view itself through setScaleX and setScaleY. Any other touch goes to the
 * normal ImageView handling.
 */
package com.fentelor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 查看大图：双指缩放（1到4倍），单击照常回调
 */
public class TouchImageView extends ImageView {

    private final ScaleGestureDetector detector = new ScaleGestureDetector(getContext(),
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    // The new scale is the current one times the gesture factor, then clamped: at
                    // 3.5, a factor of 1.5 gives 5.25, which becomes 4.
                    float scale = Math.max(1f, Math.min(getScaleX() * d.getScaleFactor(), 4f));
                    setScaleX(scale);
                    setScaleY(scale);
                    return true;
                }
            });

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // While a pinch is in progress the event is consumed; otherwise ImageView handles it, so a
        // single tap still reaches the click listener.
        return detector.isInProgress() || super.onTouchEvent(event);
    }
}
