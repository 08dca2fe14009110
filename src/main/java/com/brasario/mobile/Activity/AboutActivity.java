/*
 * Shows the about page in a WebView with JavaScript enabled, loading the URL stored as the
 * localized text of the app config's about content. onCreate builds the view, shows the loader and
 * starts the load. The WebViewClient hides the loader when a page finishes, and onResume sets the
 * toolbar title.
 */
package com.brasario.mobile.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasario.mobile.R;
import com.brasario.mobile.model.AppConfig;

public class AboutActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the title is set again whenever the screen returns to the front.
        setupToolbar(getResources().getString(R.string.about));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The loader is hidden in onPageFinished, or at once when no URL is configured.
        showLoader(loaderView);

        webView = ((WebView) findViewById(R.id.web_view));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoader(loaderView);
            }
        });

        // Every link of the config chain is checked first, so a missing piece skips the load
        // instead of throwing.
        if (AppConfig.getInstance() == null
                || AppConfig.getInstance().getStaticContent() == null
                || AppConfig.getInstance().getStaticContent().getAbout() == null
                || AppConfig.getInstance().getStaticContent().getAbout().getLocalizedText() == null) {
            hideLoader(loaderView);
        } else {
            webView.loadUrl(AppConfig.getInstance().getStaticContent().getAbout().getLocalizedText());
        }
    }

}
