/*
 * Lets the user pick one of five languages by tapping its row. Each tap saves the code to shared
 * preferences and toasts the row's label. It then compares the code with the static
 * BaseActivity.language to decide whether it changed, and chooses the next screen. That is the
 * introduction when the calling_activity extra names ProxyActivity, SearchActivity with CLEAR_TOP
 * when the language changed, and otherwise a plain finish.
 */
package com.brasario.mobile.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasario.mobile.R;

public class ChooseLanguageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reset on every tap: true only when the tapped code differs from BaseActivity.language.
     */
    boolean languageChanged = false;
    SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language_new);

        setStatusBarColor(R.color.green_button_new);
        LinearLayout hr = (LinearLayout) findViewById(R.id.hr);
        hr.setOnClickListener(this);
        findViewById(R.id.en).setOnClickListener(this);
        findViewById(R.id.de).setOnClickListener(this);
        findViewById(R.id.it).setOnClickListener(this);
        findViewById(R.id.fr).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        String setLanguage = null;
        switch (v.getId()) {
            case R.id.hr:
                setLanguage = "hr";
                break;
            case R.id.en:
                setLanguage = "en";
                break;
            case R.id.de:
                setLanguage = "de";
                break;
            case R.id.it:
                setLanguage = "it";
                break;
            case R.id.fr:
                setLanguage = "fr";
                break;
        }
        preferences = getSharedPreferences("com.brasario.mobile", Context.MODE_PRIVATE);
        // Stores the chosen flag and the two-letter code; apply() updates memory at once and
        // writes the file in the background.
        editor = getSharedPreferences("com.brasario.mobile", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_language_choosen", true);
        editor.putString("choosen language", setLanguage);
        editor.apply();

        // The tapped row must be a ViewGroup; each TextView child in it adds a toast naming the
        // language.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i) instanceof TextView) {
                View child = (((ViewGroup) v).getChildAt(i));
                showShortToast(getResources().getString(R.string.choose_language_is) + " " + ((TextView) child).getText().toString());
            }
        }


        // BaseActivity.language is updated here, so tapping the same language again later counts
        // as no change.
        if (BaseActivity.language != null && BaseActivity.language.equals(setLanguage)) {
            languageChanged = false;
        } else {
            BaseActivity.language = setLanguage;
            languageChanged = true;
        }

        // Opened from ProxyActivity, the flow always continues to the introduction, whether the
        // language changed or not.
        if (getIntent().hasExtra("calling_activity")
                && getIntent().getExtras().get("calling_activity").equals(ProxyActivity.ACTIVITY_NAME)) {
            Intent intent = new Intent(this, IntroductionActivity.class);
            finish();
            startActivity(intent);
        } else if (languageChanged) {
            Intent intent = new Intent(this, SearchActivity.class);
            // Closes the activities above an existing SearchActivity in the task, this one
            // included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }


}
