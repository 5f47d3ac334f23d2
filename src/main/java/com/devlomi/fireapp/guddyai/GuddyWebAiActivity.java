/*
 * Full-screen web screen that SplashActivity opens instead of the normal flow when the remote
 * "app_config" node has webActivity = true. It loads homeUrl, which Splash sets from webUrl.
 */
package com.devlomi.fireapp.guddyai;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class GuddyWebAiActivity extends AppCompatActivity {

    public static String homeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(homeUrl);
    }
}
