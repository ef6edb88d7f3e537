/*
 * Wraps a full-screen WebView and forwards its page events to a WebInterface supplied by the
 * caller. The constructor builds the view and configures it once, with JavaScript, DOM storage,
 * cookies and wide-viewport fitting. Callers then drive it through loadUrl, goBack and
 * getCurrentUrl and place getView in their layout. After destroyView the view reference is gone,
 * so those methods do nothing or return null.
 */
package com.renririx.biathlonmania;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Web {
    private WebView mView;

    private final WebInterface mWebInterface;

    public Web(Context context, WebInterface webInterface) {
        mView = new WebView(context);
        this.mWebInterface = webInterface;

        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        configureWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        mView.setWebChromeClient(new WebChromeClient());
        mView.setWebViewClient(mWebViewClient);
        // The minimal initial scale, together with overview mode and the wide viewport, lets the
        // page be zoomed out to fit the screen width.
        mView.setInitialScale(1);

        final WebSettings webSettings = mView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        if (BL.SERVER.equals("beta")) {  // для дебага страницы
            // This static switch affects every WebView in the process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true);
            Toast.makeText(mView.getContext(), "webview debug enabled", Toast.LENGTH_SHORT).show();
        }

        setAcceptCookies(mView);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Both callbacks receive the view's current URL rather than the callback's url
                // argument, and onLoadStopped runs first. Any exception from either is logged and
                // swallowed, so the WebView client never throws.
                mWebInterface.onLoadStopped(view.getUrl());

                mWebInterface.onPageFinished(view.getUrl());
            } catch (Exception e) {
                Log.d("EPIC FAIL", e.toString());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the URL itself, leaving navigation to
            // the interface.
            return mWebInterface.shouldOverrideUrlLoading(url);
        }
    };

    private void setAcceptCookies(WebView webView) {
        final CookieManager cookieManager = CookieManager.getInstance();

        // Before Lollipop, cookie acceptance is only a global switch; later versions add a
        // per-view third-party cookie setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptCookie(true);
        } else {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    public void loadUrl(String url) {
        if (mView != null) {
            mView.loadUrl(url);
        }
    }

    public void destroyView() {
        if (mView != null) {
            // The current page is replaced by a blank one before the reference is dropped; the
            // WebView itself is not destroyed here.
            mView.loadUrl("about:blank");
            mView = null;
        }
    }

    public String getCurrentUrl() {
        return mView != null ? mView.getUrl() : null;
    }

    public View getView() {
        return mView;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void goBack() {
        if (mView != null) {
            mView.goBack();
        }
    }


    public interface WebInterface {
        boolean shouldOverrideUrlLoading(String url);

        void onPageFinished(String url);

        void onLoadStopped(String url);
    }
}
