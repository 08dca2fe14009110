/*
 * Shows the FAQ page in a WebView with JavaScript enabled, loading the URL stored as the localized
 * text of the config's FAQ content. A loader covers the view until the page finishes or until it
 * is clear that no URL exists.
 */
package com.brasario.mobile.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasario.mobile.R;
import com.brasario.mobile.model.AppConfig;

public class FaqActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar title is reapplied whenever the screen comes back.
        setupToolbar(getResources().getString(R.string.faq));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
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
                // Once a load has started, this is the only place that hides the loader.
                hideLoader(loaderView);
            }
        });

        // Any null link in the config chain skips loading, and the loader is hidden.
        if (AppConfig.getInstance() == null
                || AppConfig.getInstance().getStaticContent() == null
                || AppConfig.getInstance().getStaticContent().getFaq() == null
                || AppConfig.getInstance().getStaticContent().getFaq().getLocalizedText() == null) {
            hideLoader(loaderView);

        } else {
            // The localized text value is used as the page URL.
            webView.loadUrl(AppConfig.getInstance().getStaticContent().getFaq().getLocalizedText());
        }


    }
}
