/*
 * Shows a three-page introduction pager of illustrations and text, with linked dot indicators and
 * a continue button. Continue sets a flag in the app's shared preferences file and opens
 * SearchActivity through startIntent; back finishes with RESULT_CANCELED. The inner adapter
 * inflates every page from one layout and fills its illustration and text by position. It also
 * turns off the static ImageViewFocused.animationEnabled that onCreate turned on.
 */
package com.brasario.mobile.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasario.mobile.R;
import com.brasario.mobile.widget.ImageViewFocused;

public class IntroductionActivity extends BaseActivity {
    ViewPager pager;
    /**
     * Reassigned by every instantiateItem call, so these two fields hold the views of the most
     * recently built page, not of the one on screen.
     */
    ImageViewFocused pagerImage;
    ImageViewFocused illustration;
    RelativeLayout rootLayout;
    LayoutInflater inflater;
    int currentPage = 0;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login);
        // A static switch set before the pager builds pages; instantiateItem clears it after
        // building one, so it is on only while the first page is built.
        ImageViewFocused.animationEnabled = true;
        rootLayout = ((RelativeLayout) findViewById(R.id.root_layout));

        inflater = LayoutInflater.from(this);

        editor = getSharedPreferences("com.brasario.mobile", MODE_PRIVATE).edit();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new IllustrationPagerAdapter(this));
        TabLayout indicator = (TabLayout) findViewById(R.id.tabDots);
        // The true flag makes the dots refresh when the adapter's content changes.
        indicator.setupWithViewPager(pager, true);

        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("shoulddiscartprelogin", true);
                editor.apply();

                Intent intent = new Intent(IntroductionActivity.this, SearchActivity.class);
                startIntent(intent, IntroductionActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED reaches the caller only if it started this screen for a result.
        setResult(RESULT_CANCELED);
        finish();
    }

    private class IllustrationPagerAdapter extends PagerAdapter {
        Context context;

        IllustrationPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container below, as PagerAdapter
            // requires of instantiateItem.
            View itemView = inflater.inflate(R.layout.view_pager_prelogin_layout, container, false);

            pagerImage = (ImageViewFocused) itemView.findViewById(R.id.imageview_pager);
            pagerImage.useAlternateAnim = true;

            illustration = (ImageViewFocused) itemView.findViewById(R.id.illustration);
            illustration.useAlternateAnim = false;

            TextView textView = (TextView) itemView.findViewById(R.id.text_pager);
            textView.setMovementMethod(new ScrollingMovementMethod());

            // Positions 0 to 2 match the three pages reported by getCount.
            if (position == 0) {
                illustration.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.first_pin));
                textView.setText(context.getResources().getString(R.string.first_illustration_text));
            }
            if (position == 1) {
                illustration.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ticket));
                textView.setText(context.getResources().getString(R.string.second_illustration_text));
            }
            if (position == 2) {
                illustration.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.secure));
                textView.setText(context.getResources().getString(R.string.third_illustration_text));
            }

            container.addView(itemView);

            ImageViewFocused.animationEnabled = false;
            return itemView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are matched by identity because instantiateItem returns the page view itself
            // as its key.
            return view == obj;
        }


    }
}
