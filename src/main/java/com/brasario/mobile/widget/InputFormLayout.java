/*
 * RelativeLayout that builds a form row in code: an icon at the left, a small label at the top to
 * the right of the icon, and a single-line input below the label. Both constructors call
 * initViews, which reads icon, label, hint, IME action and focusability from the InputFormLayout
 * styleable. The getters expose the three child views so callers can change them after inflation.
 */
package com.brasario.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.mobile.R;
import com.brasario.mobile.text.Utilities;

public class InputFormLayout extends RelativeLayout {
    ImageView iconView;
    TextView labelView;
    EditTextWithKeyboardHideTrigger inputView;
    public ImageView getImageView(){
        return iconView;
    }
    public TextView getTextView(){
        return labelView;
    }
    public EditTextWithKeyboardHideTrigger getEditText(){
        return inputView;
    }
    /**
     * The two-argument constructor passes 0 as the default style attribute, so only XML attributes
     * and the theme supply values.
     */
    public InputFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public InputFormLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    public void initViews(Context context, AttributeSet attrs, int defStyle) {
        LayoutParams lp = new LayoutParams(context, attrs);
        // 18 dp of top padding on the container; children get no top offset of their own.
        setPadding(0, (int) Utilities.dpToPx(context, 18), 0, 0);

        // Values are read by styleable index: 0 focusable flag, 1 label text, 2 hint, 3 icon
        // drawable, 4 IME option string.
        TypedArray attribs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InputFormLayout, defStyle, 0);

        iconView = new ImageView(context);
        // Each child gets a generated id so the RelativeLayout rules below can refer to it.
        iconView.setId(View.generateViewId());
        // Children copy the parent's pressed and focused state, so state-based drawables follow
        // the whole row.
        iconView.setDuplicateParentStateEnabled(true);
        LayoutParams icon_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        icon_lp.addRule(ALIGN_PARENT_LEFT);
        icon_lp.addRule(CENTER_VERTICAL);
        icon_lp.leftMargin = (int) Utilities.dpToPx(context, 18);
        icon_lp.rightMargin = (int) Utilities.dpToPx(context, 18);
        iconView.setLayoutParams(icon_lp);
        // A missing icon attribute gives a null drawable and an empty image view that still takes
        // 36 dp of margins.
        Drawable icon = attribs.getDrawable(3);
        iconView.setImageDrawable(icon);
        addView(iconView);

        labelView = new TextView(context);
        labelView.setId(View.generateViewId());
        labelView.setDuplicateParentStateEnabled(true);
        LayoutParams label_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        label_lp.addRule(ALIGN_PARENT_TOP);
        label_lp.addRule(RIGHT_OF, iconView.getId());
        labelView.setLayoutParams(label_lp);

        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.green_button_new));
        String label_text = attribs.getString(1);

        labelView.setText(label_text);
        try {
            Typeface customFont = ResourcesCompat.getFont(context, R.font.hindvadodara_semibold);
            labelView.setTypeface(customFont);
        }
        catch (Exception ignored) {
        }
        addView(labelView);

        // The style is passed as a style resource, with no default style attribute.
        inputView = new EditTextWithKeyboardHideTrigger(context, null, 0, R.style.Theme_EditTextTransparent);
        inputView.setId(View.generateViewId());
        inputView.setDuplicateParentStateEnabled(true);
        LayoutParams input_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The input starts at the label's left edge, so label and input text line up right of the
        // icon.
        input_lp.addRule(ALIGN_LEFT, labelView.getId());
        input_lp.addRule(BELOW, labelView.getId());
        input_lp.addRule(RIGHT_OF, iconView.getId());
        // 5 dp above and 15 dp below the text, with no side padding.
        inputView.setPadding(0,(int)Utilities.dpToPx(context,5),
               (int) Utilities.dpToPx(context,0),(int)Utilities.dpToPx(context,15));
        inputView.setLayoutParams(input_lp);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        inputView.setHint(attribs.getString(2));
        inputView.setTextColor(ContextCompat.getColor(context, R.color.greyish_browon));
        inputView.setHintTextColor(ContextCompat.getColor(context, R.color.warm_grey_two));
        try {
            Typeface customFont = ResourcesCompat.getFont(context, R.font.hindvadodara_light);
            inputView.setTypeface(customFont);
        }
        catch (Exception ignored) {
        }
        // Only a value other than "done" gives Next, e.g. "next" gives Next, while a missing value
        // or "done" gives Done.
        String imeOption = attribs.getString(4);
        if(imeOption != null && !imeOption.equals("done"))
            inputView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        else
            inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Single line means Enter triggers the chosen IME action instead of inserting a newline.
        inputView.setSingleLine();
        // Focusability defaults to true when the attribute is absent; false makes the input not
        // focusable at all, by touch or otherwise.
        if(!attribs.getBoolean(0, true)){
            inputView.setFocusable(false);
            inputView.setFocusableInTouchMode(false);
        }
        else{
            inputView.setFocusable(true);
            inputView.setFocusableInTouchMode(true);
        }

        addView(inputView);
        // Recycled only after every attribute has been read; reading after this is not allowed.
        attribs.recycle();

    }
}
