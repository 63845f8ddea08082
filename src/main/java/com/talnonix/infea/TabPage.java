package com.talnonix.infea;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/** One of MainActivity's five tab pages: its WebView with the bridge, its tab in the tab bar and its reload flag. */
public class TabPage {
    public boolean reload;
    final WebView web;
    final Button tab;
    String title;
    int badge;

    TabPage(final MainActivity main, final int tabNo, String ptitle, ViewGroup pages, ViewGroup bar) {
        title = ptitle;
        web = new WebView(main);
        join(web, new WebAppInterface(main, tabNo, null, 0));
        pages.addView(web);

        tab = new Button(main);
        tab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                main.showTab(tabNo);
            }
        });
        bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        showTitle();

        web.loadUrl(main.config.hosts[tabNo]);
    }

    /** Turns JavaScript on in a page's WebView and joins the bridge to it under MainActivity.JS_NAME. */
    static void join(WebView web, WebAppInterface bridge) {
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.addJavascriptInterface(bridge, MainActivity.JS_NAME);
    }

    void showTitle() {
        tab.setText(badge > 0 ? title + " (" + badge + ")" : title);
    }
}
