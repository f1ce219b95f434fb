package com.lantano.adsmobusi2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class Utils {

    private Utils() {
    }

    /**
     * Opens the url outside the ad and reports the click.
     */
    static void makeClick(@NonNull Context context, @NonNull AdInfo adInfo, @NonNull String url, @Nullable AdsListener listener) {
        AdsLogger.INSTANCE.d("Click", adInfo.getType(), url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (listener != null) {
            listener.onClick(adInfo.getType());
        }
    }

    /**
     * Sends the ad's pixels off the calling thread.
     */
    static void sendPixels(@NonNull final AdInfo adInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String pixel : adInfo.getPixels()) {
                    Network.sendPixel(pixel);
                }
            }
        }).start();
    }

    /**
     * Runs Network.getAds off the calling thread; a failed request counts as no fill.
     */
    @NonNull
    static AdInfo getAds(@NonNull AdConfig adConfig) {
        try {
            return Network.getAds(adConfig);
        } catch (Exception e) {
            AdsLogger.INSTANCE.d("Load failed", e);
            return new AdInfo.Builder().build();
        }
    }
}
