package com.lantano.mediationlayer.mediation.applovin;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010021;
        public static final int adSizes = 0x7f010022;
        public static final int adUnitId = 0x7f010023;
        public static final int buttonSize = 0x7f0100d4;
        public static final int circleCrop = 0x7f0100bc;
        public static final int colorScheme = 0x7f0100d5;
        public static final int imageAspectRatio = 0x7f0100bb;
        public static final int imageAspectRatioAdjust = 0x7f0100ba;
        public static final int scopeUris = 0x7f0100d6;
    }
    public static final class color {
        public static final int background_grey = 0x7f090011;
        public static final int background_orange = 0x7f090014;
        public static final int color_no = 0x7f090021;
        public static final int color_yes = 0x7f090022;
        public static final int common_google_signin_btn_text_dark = 0x7f090076;
        public static final int common_google_signin_btn_text_dark_default = 0x7f090001;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f090002;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f090003;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f090004;
        public static final int common_google_signin_btn_text_light = 0x7f090077;
        public static final int common_google_signin_btn_text_light_default = 0x7f090005;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f090006;
        public static final int common_google_signin_btn_text_light_focused = 0x7f090007;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f090008;
        public static final int common_google_signin_btn_tint = 0x7f090078;
    }
    public static final class dimen {
        public static final int default_margin = 0x7f060068;
        public static final int default_marginDouble = 0x7f060069;
        public static final int default_marginHalf = 0x7f06006a;
        public static final int default_padding = 0x7f06006b;
        public static final int default_paddingHalf = 0x7f06006c;
        public static final int progressbar_size = 0x7f060082;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020077;
        public static final int common_google_signin_btn_icon_dark = 0x7f020078;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020079;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02007a;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f02007b;
        public static final int common_google_signin_btn_icon_disabled = 0x7f02007c;
        public static final int common_google_signin_btn_icon_light = 0x7f02007d;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02007e;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02007f;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f020080;
        public static final int common_google_signin_btn_text_dark = 0x7f020081;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020082;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020083;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f020084;
        public static final int common_google_signin_btn_text_disabled = 0x7f020085;
        public static final int common_google_signin_btn_text_light = 0x7f020086;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020087;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020088;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f020089;
        public static final int googleg_disabled_color_18 = 0x7f02008c;
        public static final int googleg_standard_color_18 = 0x7f02008d;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0a001d;
        public static final int adjust_width = 0x7f0a001e;
        public static final int auto = 0x7f0a0027;
        public static final int available = 0x7f0a0084;
        public static final int banner = 0x7f0a0088;
        public static final int button = 0x7f0a0030;
        public static final int button_clear = 0x7f0a0074;
        public static final int button_fetch = 0x7f0a006e;
        public static final int button_init = 0x7f0a006d;
        public static final int button_up = 0x7f0a0073;
        public static final int center = 0x7f0a0032;
        public static final int dark = 0x7f0a0028;
        public static final int dashboardInfo = 0x7f0a0085;
        public static final int fetch = 0x7f0a008d;
        public static final int icon_only = 0x7f0a0024;
        public static final int interstitial = 0x7f0a0089;
        public static final int layout_toolbox = 0x7f0a008c;
        public static final int layout_types = 0x7f0a0087;
        public static final int light = 0x7f0a0029;
        public static final int listView = 0x7f0a0070;
        public static final int name = 0x7f0a0082;
        public static final int none = 0x7f0a000e;
        public static final int normal = 0x7f0a000a;
        public static final int premium = 0x7f0a0086;
        public static final int progressBar = 0x7f0a0091;
        public static final int progressbar_fetch = 0x7f0a006f;
        public static final int radio = 0x7f0a0056;
        public static final int rewarded = 0x7f0a008b;
        public static final int scroll_console = 0x7f0a0071;
        public static final int standard = 0x7f0a0025;
        public static final int text = 0x7f0a00a8;
        public static final int text2 = 0x7f0a00a6;
        public static final int text_console = 0x7f0a0072;
        public static final int text_title = 0x7f0a006c;
        public static final int version = 0x7f0a0083;
        public static final int video = 0x7f0a008a;
        public static final int wide = 0x7f0a0026;
        public static final int wrap_content = 0x7f0a0019;
    }
    public static final class integer {
        public static final int console_maxLines = 0x7f0b0003;
        public static final int google_play_services_version = 0x7f0b0004;
    }
    public static final class layout {
        public static final int activity_test = 0x7f03001b;
        public static final int item_test = 0x7f030021;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f050029;
        public static final int common_google_play_services_enable_text = 0x7f05002a;
        public static final int common_google_play_services_enable_title = 0x7f05002b;
        public static final int common_google_play_services_install_button = 0x7f05002c;
        public static final int common_google_play_services_install_text = 0x7f05002d;
        public static final int common_google_play_services_install_title = 0x7f05002e;
        public static final int common_google_play_services_notification_ticker = 0x7f05002f;
        public static final int common_google_play_services_unknown_issue = 0x7f050030;
        public static final int common_google_play_services_unsupported_text = 0x7f050031;
        public static final int common_google_play_services_update_button = 0x7f050032;
        public static final int common_google_play_services_update_text = 0x7f050033;
        public static final int common_google_play_services_update_title = 0x7f050034;
        public static final int common_google_play_services_updating_text = 0x7f050035;
        public static final int common_google_play_services_wear_update_text = 0x7f050036;
        public static final int common_open_on_phone = 0x7f050037;
        public static final int common_signin_button_text = 0x7f050038;
        public static final int common_signin_button_text_long = 0x7f050039;
        public static final int console_clear = 0x7f05004c;
        public static final int console_initText = 0x7f05004d;
        public static final int console_up = 0x7f05004e;
        public static final int show_banner = 0x7f050052;
        public static final int show_inter = 0x7f050053;
        public static final int show_rewarded = 0x7f050054;
        public static final int show_video = 0x7f050055;
        public static final int text_available = 0x7f050056;
        public static final int text_dashboard = 0x7f050057;
        public static final int text_fetch = 0x7f050058;
        public static final int text_fetchAll = 0x7f050059;
        public static final int text_init = 0x7f05005a;
        public static final int text_log = 0x7f05005b;
        public static final int text_premium = 0x7f05005c;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f070126;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010021, 0x7f010022, 0x7f010023 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f0100ba, 0x7f0100bb, 0x7f0100bc };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f0100d4, 0x7f0100d5, 0x7f0100d6 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
