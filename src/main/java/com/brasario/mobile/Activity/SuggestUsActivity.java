/*
 * Shows the suggest screen with its share buttons, and sets the toolbar title each time it
 * resumes.
 */
package com.brasario.mobile.Activity;

import android.os.Bundle;

import com.brasario.mobile.R;

public class SuggestUsActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar(getResources().getString(R.string.suggest));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_us);
        setupShareButtons();
    }
}
