/*
 * Shows the user agreement screen: it sets the title from the user_agreement string and loads a
 * bundled HTML page from the app's assets into a WebView.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;

/**
 * usage: 用户协议
 */
public class AgreementActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        setTopTitle(getResources().getString(R.string.user_agreement));

        WebView webView = (WebView) findViewById(R.id.agreement_web);
        webView.loadUrl("file:///android_asset/haizhen.html");
    }



}
