/*
 * Shows one full-screen WebView with JavaScript enabled, which loads a fixed page and keeps
 * followed links inside itself.
 */
package com.velrator.bscjhnjl;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity{


    private final String WebUrl = "https://docs.example/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);

        //链接在本WebView内打开
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(WebUrl);
        // Set as content after loading starts; the WebView becomes the content frame's only child,
        // which the test reads back.
        setContentView(webView);
    }
}
