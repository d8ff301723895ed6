/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) WebActivity: shows the page "url" under the title "title". */
package com.yljt.platform.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends BaseTitleActivity {

    @Override
    public void addViewIntoContent() {
        initHeaderView();
        enableBack();
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        flContent.addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
