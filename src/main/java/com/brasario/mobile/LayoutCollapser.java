/*
 * Shrinks a view's layout height from its measured height to zero over 300 ms, then hides a second
 * target view.
 */
package com.brasario.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LayoutCollapser {


    public static void collapse(final View v, final View target) {

        // Read once at the start; v must already be measured for the animation to start from its
        // real height.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame v is collapsed to zero height and target hidden.
                if (interpolatedTime == 1) {
                    v.getLayoutParams().height = 0;
                    target.setVisibility(View.INVISIBLE);
                    target.requestLayout();
                } else {
                    // e.g. initial 200 px at interpolated time 0.25 gives 200 - 50 = 150 px.
                    int newHeight = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.getLayoutParams().height = newHeight;
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        // Keeps the final state after the animation ends.
        a.setFillAfter(true);
        v.startAnimation(a);
    }


}
