/*
 * Turns touches on ToggleClickableSpan text into a press-and-release click. A down touch finds the
 * span under the finger, highlights it and selects its range. Moving off that span cancels the
 * press. Any other action clears the highlight and selection, and hands off to LinkMovementMethod
 * only when a press is still live, so dragging away never clicks.
 */
package com.brasario.mobile.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {
    /**
     * Span highlighted by the current down touch; null when no press is live or after it was
     * cancelled.
     */
    private ToggleClickableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.pressedSpan = findSpanAt(widget, buffer, event);

            if (this.pressedSpan != null) {
                this.pressedSpan.setHighlighted(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(this.pressedSpan),
                        buffer.getSpanEnd(this.pressedSpan));
            }
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            ToggleClickableSpan newlyTouchedSpan = findSpanAt(widget, buffer, event);

            if (this.pressedSpan != null && newlyTouchedSpan != this.pressedSpan) {
                // Moved our touch to another span, cancel a press
                this.pressedSpan.setHighlighted(false);
                this.pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else { // also releases selection
            if (this.pressedSpan != null) {
                // Released our click
                this.pressedSpan.setHighlighted(false);

                // Fire onClick or whatever
                super.onTouchEvent(widget, buffer, event);
            }
            this.pressedSpan = null;
            Selection.removeSelection(buffer);
        }

        // Every event is consumed, including touches that hit no span.
        return true;
    }

    /**
     * Maps the touch point to a character offset and returns the first ToggleClickableSpan
     * covering it, or null.
     */
    private ToggleClickableSpan findSpanAt(TextView textView, Spannable text, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates, e.g. x 50 with 16 px left padding and
        // scroll 0 becomes 34.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ToggleClickableSpan[] touchedSpans = text.getSpans(off, off, ToggleClickableSpan.class);
        return touchedSpans.length > 0 ? touchedSpans[0] : null;
    }
}
