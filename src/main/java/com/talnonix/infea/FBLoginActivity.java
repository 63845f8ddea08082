package com.talnonix.infea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The Facebook sign-in screen: the server's sign-in page (fblogin_host) for the account in the extra idAccount. */
public class FBLoginActivity extends Activity {
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        Intent intent = getIntent();
        web.loadUrl(intent.getStringExtra("fblogin_host") + intent.getStringExtra("idAccount"));
    }
}
