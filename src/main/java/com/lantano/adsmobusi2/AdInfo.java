/*
 * Immutable description of one ad: its format, HTML markup, tracking pixel URLs and network kind.
 * Network.parseResponse fills it through the Builder, and the view factories read it back.
 */
package com.lantano.adsmobusi2;

import android.support.annotation.NonNull;

final class AdInfo {
    private final AdType type;
    private final String html;
    private final String[] pixels;
    private final NetworkType networkType;

    private AdInfo(@NonNull AdType type, @NonNull String html, @NonNull String[] pixels, @NonNull NetworkType networkType) {
        this.type = type;
        this.html = html;
        this.pixels = pixels;
        this.networkType = networkType;
    }

    @NonNull
    AdType getType() {
        return type;
    }

    @NonNull
    String getHtml() {
        return html;
    }

    @NonNull
    String[] getPixels() {
        // Returns the stored array itself, so a caller that writes into it changes it for every
        // holder.
        return pixels;
    }

    @NonNull
    NetworkType getNetworkType() {
        return networkType;
    }

    boolean isLoaded() {
        // Null or empty HTML counts as not loaded. The no-fill case builds an AdInfo with no
        // fields set, so it reports false here and the factories show a blank view.
        return html != null && !html.isEmpty();
    }

    static final class Builder {

        private AdType type;
        private String html;
        private String[] pixels;
        private NetworkType networkType;

        Builder type(AdType type) {
            this.type = type;
            return this;
        }

        Builder html(String html) {
            this.html = html;
            return this;
        }

        Builder pixels(String[] pixels) {
            this.pixels = pixels;
            return this;
        }

        Builder networkType(NetworkType networkType){
            this.networkType = networkType;
            return this;
        }

        AdInfo build() {
            // Any field that was never set is passed on as null.
            return new AdInfo(type, html, pixels,networkType);
        }

    }

}
