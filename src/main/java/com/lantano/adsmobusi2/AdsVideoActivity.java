/*
 * Builds on AbsActivity, whose onCreate has already set adInfo and listener, sent pixels and
 * reported onShow before this layout appears. The close button calls finish, which makes
 * AbsActivity report onClose. Every link the page tries to open becomes a click that leaves the
 * ad.
 */
package com.lantano.adsmobusi2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the video ad's HTML in the layout's WebView; the progress bar shows until the page has
 * loaded.
 */
public final class AdsVideoActivity extends AbsActivity {

    public static void start(@NonNull Context context, @NonNull final AdInfo adInfo, @NonNull final AdsListener listener) {
        // Locks the ad to whatever orientation the screen has at launch.
        start(context, AdsVideoActivity.class, getOrientation(context), adInfo, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ads_video);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View progressBar = findViewById(R.id.progressBar);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setJavaScriptEnabled(true);
        // The setting exists from API 17; turning it off lets the video start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView on the ad page; Utils.makeClick opens the url
                // in a new task and reports onClick.
                Utils.makeClick(AdsVideoActivity.this, adInfo, url, listener);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // WebViews on API 24 and later call this overload; forwarding the url makes both
                // paths behave the same.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        webView.loadData(adInfo.getHtml(), "text/html", "UTF-8");
    }
}
