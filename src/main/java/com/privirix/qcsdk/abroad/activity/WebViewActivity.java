/*
 * Full-screen in-app browser that loads the address passed in the launching Intent's url extra. It
 * turns on JavaScript and DOM storage, drives a progress bar from the chrome client and allows
 * pinch zoom. attachBaseContext swaps in the platform's localized context before anything else
 * runs, and onCreate and onDestroy add and remove the screen in ActivityUtil's activity list.
 */
package com.privirix.qcsdk.abroad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.auth.AppConfig;
import com.privirix.qcsdk.util.ActivityUtil;

public final class WebViewActivity extends Activity {

    @Override
    public void attachBaseContext(Context newContext) {
        // Runs before onCreate, so layout inflation and resources in this screen already use the
        // context returned by QCPlatform; its application context is also stored in ActivityUtil.
        Context context = QCPlatform.getInstance().attachBaseContext(newContext);
        ActivityUtil.setLocalizedAppContext(context.getApplicationContext());
        super.attachBaseContext(context);
    }

    public void onClickBackBtn(View view) {
        ActivityUtil.finish(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_webview);
        ActivityUtil.init(getApplication());
        ActivityUtil.addActivity(this);

        final WebView mWebView = findViewById(R.id.webview);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }
        };
        mWebView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is visible while progress runs from 0 to 99 and hidden at 100; a later
                // navigation that reports lower progress shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        };
        mWebView.setWebChromeClient(webChromeClient);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        webSettings.setDomStorageEnabled(true);

        // Wide viewport together with overview mode lets pages use their viewport meta tag and
        // start zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);

        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);

        // A cached copy is used whenever one exists, even an expired one, and the network is used
        // only when nothing is cached, so pages can show stale content.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        Intent intent = getIntent();
        // Without an Intent nothing is loaded and the page stays blank.
        if (intent != null) {
            String url = intent.getStringExtra("url");
            // The page name that ActivityUtil.openWebView hands on with the address.
            setTitle(intent.getStringExtra("title"));
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityUtil.removeActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtil.fullScreenMode(this);
        // The cutout adjustment runs on every resume, after full-screen mode is applied again, and
        // only when AppConfig enables it.
        if (AppConfig.cutoutEnabled) {
            ActivityUtil.adjustCutout(this);
        }
    }

}
