package com.dailymotion.games.ui.activity;

import android.support.annotation.CallSuper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dailymotion.games.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Base of the screens that show one web page: each layout holds the WebView, and each subclass
 * supplies the page address.
 */
@EActivity
abstract class WebViewActivity extends BaseActivity {

    @ViewById(R.id.webview)
    protected WebView mWebView;

    @AfterViews
    void loadPage() {
        setUpWebView();
        mWebView.loadUrl(getBaseUrl());
    }

    @CallSuper
    protected void setUpWebView() {
        // A client keeps the links that are followed inside the web view.
        mWebView.setWebViewClient(new WebViewClient());
    }

    abstract String getBaseUrl();
}
