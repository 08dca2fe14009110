/*
 * Settings menu screen that sets its toolbar title on each resume and looks up its four menu
 * entries; tapping the language entry opens the language chooser.
 */
package com.brasario.mobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasario.mobile.R;

public class ActivitySettingsNew extends BaseActivity {
    TextView chooseLanguageView;
    private TextView aboutView;
    private TextView faqView;
    private TextView suggestUsView;

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar(getResources().getString(R.string.settings));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);


        chooseLanguageView = (TextView) findViewById(R.id.choose_language);
        aboutView = (TextView) findViewById(R.id.about);
        faqView = (TextView) findViewById(R.id.faq);
        suggestUsView = (TextView) findViewById(R.id.suggest_us);

        // Started without a calling_activity extra, so after a choice the chooser restarts search
        // or simply finishes instead of going on to the introduction.
        chooseLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettingsNew.this, ChooseLanguageActivity.class));
            }
        });


    }


}
