/*
 * A NestedScrollView whose own focus requests never pass focus down to a child, so a child is not
 * focused and scrolled into view that way.
 */
package com.brasario.mobile.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class NonFocusingNestedScrollView extends NestedScrollView {
    public NonFocusingNestedScrollView(Context context) {
        super(context);
    }

    public NonFocusingNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning true tells requestFocus that a descendant took focus, so the request ends here
        // with nothing focused.
        return true;
    }
}
