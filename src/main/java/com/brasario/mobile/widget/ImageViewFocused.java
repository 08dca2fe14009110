/*
 * ImageView that plays a slide-in animation each time it is attached to a window. A static flag
 * turns this off for every instance. A per-instance flag picks slide_in over slide_in_from_left.
 */
package com.brasario.mobile.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.R;

public class ImageViewFocused extends ImageView {
    /**
     * Static, so changing it affects every instance attached after the change.
     */
    public static boolean animationEnabled = true;
    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached to take
     * effect.
     */
    public boolean useAlternateAnim = false;
    public ImageViewFocused(Context context) {
        super(context);
    }

    public ImageViewFocused(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewFocused(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewFocused(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attachment happens again after a detach, so a view that is removed and re-added replays
        // the animation.
        if(animationEnabled) {
            if(useAlternateAnim)
                startAnimation(AnimationUtils.loadAnimation(BaseActivity.fromContext(getContext()), R.anim.slide_in));
            else
                startAnimation(AnimationUtils.loadAnimation(BaseActivity.fromContext(getContext()), R.anim.slide_in_from_left));
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
