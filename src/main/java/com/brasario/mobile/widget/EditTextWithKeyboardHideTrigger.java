/*
 * EditText that reacts to the back key closing the soft keyboard by updating its host activity. It
 * finds the host by unwrapping the context chain. In a SearchActivity it shows the bottom
 * navigation again. In a TicketSummaryActivity, and only when this field is that activity's
 * emailInput, it resets the email check, reruns it and moves focus to the root layout.
 */
package com.brasario.mobile.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Activity.TicketSummaryActivity;

public class EditTextWithKeyboardHideTrigger extends EditText {
    public EditTextWithKeyboardHideTrigger(Context context) {
        super(context);
    }

    public EditTextWithKeyboardHideTrigger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithKeyboardHideTrigger(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextWithKeyboardHideTrigger(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back returns false so the IME still closes the keyboard; its updates run once, on the key
        // up. Any exception from the activity updates is swallowed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            try {
                // Each branch resolves the activity again through findActivity; the two instanceof
                // checks are independent.
                if(findActivity(getContext()) instanceof SearchActivity) ((SearchActivity) findActivity(getContext())).bottomNavigation.setVisibility(VISIBLE);
                if(findActivity(getContext()) instanceof TicketSummaryActivity)
                    if(this == ((TicketSummaryActivity) findActivity(getContext())).emailInput) {
                        ((TicketSummaryActivity) findActivity(getContext())).emailChecked = false;
                        ((TicketSummaryActivity) findActivity(getContext())).checkEmailAccount();
                        ((TicketSummaryActivity) findActivity(getContext())).rootLayout.requestFocus();
                    }
            } catch (Exception e) {}

            return false;
        }
        // Any other key, and back on key down, gets the default EditText handling.
        return super.onKeyPreIme(keyCode, event);
    }
    /**
     * Unwraps ContextWrapper layers through getBaseContext until it reaches an AppCompatActivity.
     * It returns null for a null context or when the chain ends without one.
     */
    public static AppCompatActivity findActivity(Context context) {
        if (context == null) return null;
        if (context instanceof AppCompatActivity)
            return (AppCompatActivity) context;
        else if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }
}
