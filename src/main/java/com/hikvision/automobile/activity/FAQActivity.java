/*
 * Shows the FAQ screen: it sets the faq title and loads a bundled help HTML page from the app's
 * assets into a WebView.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;

/**
 * usage: 常见问题
 */
public class FAQActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        setTopTitle(getResources().getString(R.string.faq));

        WebView webView = (WebView) findViewById(R.id.faq_web);
        // Loaded from the APK's assets, so it works offline.
        webView.loadUrl("file:///android_asset/help.html");

    }




}
