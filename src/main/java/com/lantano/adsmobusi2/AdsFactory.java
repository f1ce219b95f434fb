/*
 * Builds the view that shows an ad. createView renders the ad HTML in a WebView with JavaScript on
 * and zoom off, sizes it by ad format and network kind, and sends every link the ad opens to
 * Utils.makeClick. getScale and getparams derive an interstitial's zoom and frame size from the
 * default display and the current orientation. If building the WebView throws, the blank ImageView
 * from emptyAd is returned instead, so callers always get a view.
 */
package com.lantano.adsmobusi2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

class AdsFactory {

    @NonNull
    static View emptyAd(@NonNull Context context) {
        // Blank ImageView, used when there is no ad to show or the WebView could not be built.
        return new ImageView(context);
    }

    @NonNull
    static View createView(@NonNull final Context context, @NonNull final AdInfo adInfo, FrameLayout.LayoutParams params,@Nullable final AdsListener listener) {
        View v;
        try {

            WebView webView = new WebView(context);
            v = webView;
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setSupportZoom(false);
            webView.loadData(adInfo.getHtml(), "text/html", "UTF-8");
            // interstitials of custom networks are scaled to the screen size
            if(adInfo.getType() == AdType.INTERSTITIAL && adInfo.getNetworkType() == NetworkType.CUSTOM) {
                // The params argument is not applied in this branch, so the view keeps whatever
                // layout params its parent gives it.
                webView.setInitialScale(getScale(context));
            }
            else if(adInfo.getType() == AdType.INTERSTITIAL && adInfo.getNetworkType() == NetworkType.GENERAL){
                webView.setLayoutParams(getparams(context));
                webView.setInitialScale(getScale(context));
            }
            else {
                // Banners, and interstitials of any other network kind, use the params passed in.
                webView.setLayoutParams(params);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return shouldOverrideUrlLoading(url);
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    return shouldOverrideUrlLoading(uri.toString());
                }

                // Returning true stops the WebView from navigating by itself, so the ad page stays
                // on screen while the click is handled by Utils.makeClick.
                private boolean shouldOverrideUrlLoading(String url) {
                    Utils.makeClick(context, adInfo, url, listener);
                    return true;
                }
            });

        } catch (Exception e) {
            v = AdsFactory.emptyAd(context);
        }
        return v;
    }

    private static int getScale(@NonNull Context context){
        // The starting value 1 is returned when no WindowManager is available.
        int valrule =1;
        if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)) != null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = 0;
            int rule = 0;
            switch (context.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    width = display.getWidth();
                    rule = 320;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    width = display.getHeight();
                    rule = 480;
                    break;
            }
            // Gives a percent scale. In portrait a 1080-pixel-wide display gives 1080 / 320 * 100
            // = 337. In landscape the display height is divided by 480 instead. For any other
            // orientation value both stay 0, 0.0 / 0.0 is NaN, and intValue gives 0.
            Double val = new Double(width) / new Double(rule);
            val = val * 100d;
            valrule = val.intValue();
        }
        return valrule;
    }

    private static FrameLayout.LayoutParams getparams(@NonNull Context context){
        // The wrap-content default is returned when there is no WindowManager or the orientation
        // is neither portrait nor landscape.
        FrameLayout.LayoutParams rule1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)) != null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = 0;
            int rule = 0;
            int outwidth = 0;
            switch (context.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    width = display.getWidth();
                    rule = 480;
                    outwidth = 320;
                    // Portrait keeps the full width and sets the height to width * 480 / 320, so a
                    // 1080-pixel-wide display gives a 1620-pixel-tall frame.
                    rule1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                            ,width*rule/outwidth);
                    rule1.gravity = Gravity.CENTER;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    width = display.getHeight();
                    rule = 320;
                    outwidth = 480;
                    // Landscape keeps the full height and sets the width to height * 480 / 320, so
                    // a 720-pixel-tall display gives a 1080-pixel-wide frame.
                    rule1 = new FrameLayout.LayoutParams(width*outwidth/rule
                    ,FrameLayout.LayoutParams.MATCH_PARENT);
                    rule1.gravity = Gravity.CENTER;
                    break;
            }
        }
        return rule1;
    }

}
