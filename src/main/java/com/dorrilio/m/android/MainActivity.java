package com.dorrilio.m.android;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen: a WebView showing main_url, or the link of a tapped push notification.
 */
public class MainActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        loadUrl(getIntent());
    }

    // A push link that reaches this screen while it stays on top comes here instead of onCreate.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadUrl(intent);
    }

    // MyFirebaseMessagingService puts the push's link under "targetUrl"; a missing or empty one opens main_url.
    private void loadUrl(Intent intent) {
        String targetUrl = intent.getStringExtra("targetUrl");
        if(targetUrl == null || targetUrl.equals("")){
            targetUrl = getString(R.string.main_url);
        }
        webView.loadUrl(targetUrl);
    }
}
