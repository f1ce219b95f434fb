package com.lantano.adsmobusi2;

public final class R {
    public static final class attr {

        public static final int adSize=2130772001;

        public static final int adSizes=2130772002;

        public static final int adUnitId=2130772003;

        public static final int circleCrop=2130772156;

        public static final int imageAspectRatio=2130772155;

        public static final int imageAspectRatioAdjust=2130772154;


        public static final int buttonSize=2130772180;

        public static final int colorScheme=2130772181;

        public static final int scopeUris=2130772182;
    }
    public static final class dimen {
        public static final int padding_close_button=2131099777;
    }
    public static final class drawable {

        public static final int common_full_open_on_phone=2130837623;

        public static final int common_google_signin_btn_icon_dark=2130837624;

        public static final int common_google_signin_btn_icon_dark_focused=2130837625;

        public static final int common_google_signin_btn_icon_dark_normal=2130837626;

        public static final int common_google_signin_btn_icon_dark_normal_background=2130837627;

        public static final int common_google_signin_btn_icon_disabled=2130837628;

        public static final int common_google_signin_btn_icon_light=2130837629;

        public static final int common_google_signin_btn_icon_light_focused=2130837630;

        public static final int common_google_signin_btn_icon_light_normal=2130837631;

        public static final int common_google_signin_btn_icon_light_normal_background=2130837632;

        public static final int common_google_signin_btn_text_dark=2130837633;

        public static final int common_google_signin_btn_text_dark_focused=2130837634;

        public static final int common_google_signin_btn_text_dark_normal=2130837635;

        public static final int common_google_signin_btn_text_dark_normal_background=2130837636;

        public static final int common_google_signin_btn_text_disabled=2130837637;

        public static final int common_google_signin_btn_text_light=2130837638;

        public static final int common_google_signin_btn_text_light_focused=2130837639;

        public static final int common_google_signin_btn_text_light_normal=2130837640;

        public static final int common_google_signin_btn_text_light_normal_background=2130837641;

        public static final int googleg_disabled_color_18=2130837644;

        public static final int googleg_standard_color_18=2130837645;

        public static final int ic_ads_close=2130837646;
    }
    public static final class id {
        public static final int adjust_height=2131361821;

        public static final int adjust_width=2131361822;

        public static final int auto=2131361831;

        public static final int button=2131361840;

        public static final int center=2131361842;

        public static final int close=2131361935;

        public static final int dark=2131361832;

        public static final int icon_only=2131361828;

        public static final int light=2131361833;

        public static final int none=2131361806;

        public static final int normal=2131361802;

        public static final int progressBar=2131361937;

        public static final int radio=2131361878;

        public static final int root=2131361934;

        public static final int standard=2131361829;

        public static final int text=2131361960;

        public static final int text2=2131361958;

        public static final int webView=2131361936;

        public static final int wide=2131361830;

        public static final int wrap_content=2131361817;
    }
    public static final class integer {
        public static final int google_play_services_version=2131427332;
    }
    public static final class layout {
        public static final int layout_ads_interstitial=2130903074;

        public static final int layout_ads_video=2130903075;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button=2131034153;

        public static final int common_google_play_services_enable_text=2131034154;

        public static final int common_google_play_services_enable_title=2131034155;

        public static final int common_google_play_services_install_button=2131034156;

        public static final int common_google_play_services_install_text=2131034157;

        public static final int common_google_play_services_install_title=2131034158;

        public static final int common_google_play_services_notification_ticker=2131034159;

        public static final int common_google_play_services_unknown_issue=2131034160;

        public static final int common_google_play_services_unsupported_text=2131034161;

        public static final int common_google_play_services_update_button=2131034162;

        public static final int common_google_play_services_update_text=2131034163;

        public static final int common_google_play_services_update_title=2131034164;

        public static final int common_google_play_services_updating_text=2131034165;

        public static final int common_google_play_services_wear_update_text=2131034166;

        public static final int common_open_on_phone=2131034167;

        public static final int common_signin_button_text=2131034168;

        public static final int common_signin_button_text_long=2131034169;
    }
    public static final class style {
        public static final int Theme_IAPTheme=2131165478;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 2130772001, 2130772002, 2130772003 };

        public static final int AdsAttrs_adSize = 0;

        public static final int AdsAttrs_adSizes = 1;

        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] LoadingImageView = { 2130772154, 2130772155, 2130772156 };

        public static final int LoadingImageView_circleCrop = 2;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton = { 2130772180, 2130772181, 2130772182 };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark=2131296374;
        public static final int common_google_signin_btn_text_dark_default=2131296257;
        public static final int common_google_signin_btn_text_dark_disabled=2131296258;
        public static final int common_google_signin_btn_text_dark_focused=2131296259;
        public static final int common_google_signin_btn_text_dark_pressed=2131296260;
        public static final int common_google_signin_btn_text_light=2131296375;
        public static final int common_google_signin_btn_text_light_default=2131296261;
        public static final int common_google_signin_btn_text_light_disabled=2131296262;
        public static final int common_google_signin_btn_text_light_focused=2131296263;
        public static final int common_google_signin_btn_text_light_pressed=2131296264;
        public static final int common_google_signin_btn_tint=2131296376;

    }
}
