/*
 * Full-screen web screen that SplashActivity opens instead of the normal flow when the remote
 * "app_config" node has webActivity = true. It loads homeUrl, which Splash sets from webUrl, in
 * the web_view layout (WebViewBinding).
 */
package com.devlomi.fireapp.guddyai;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.WebViewBinding;

public class GuddyWebAiActivity extends AppCompatActivity {

    public static String homeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewBinding binding = WebViewBinding.inflate(getLayoutInflater());
        WebView webView = binding.webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(binding.getRoot());
        webView.loadUrl(homeUrl);
    }
}
