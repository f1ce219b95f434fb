package com.lantano.mediationlayer.mediation.unityads;

public final class R {
    public static final class color {
        public static final int background_grey = 2131296273;
        public static final int background_orange = 2131296276;
        public static final int color_no = 2131296289;
        public static final int color_yes = 2131296290;
    }

    public static final class dimen {
        public static final int default_margin = 2131099752;
        public static final int default_marginDouble = 2131099753;
        public static final int default_marginHalf = 2131099754;
        public static final int default_padding = 2131099755;
        public static final int default_paddingHalf = 2131099756;
        public static final int progressbar_size = 2131099778;
    }

    public static final class id {
        public static final int available = 2131361924;
        public static final int banner = 2131361928;
        public static final int button_clear = 2131361908;
        public static final int button_fetch = 2131361902;
        public static final int button_init = 2131361901;
        public static final int button_up = 2131361907;
        public static final int dashboardInfo = 2131361925;
        public static final int fetch = 2131361933;
        public static final int interstitial = 2131361929;
        public static final int layout_toolbox = 2131361932;
        public static final int layout_types = 2131361927;
        public static final int listView = 2131361904;
        public static final int name = 2131361922;
        public static final int premium = 2131361926;
        public static final int progressbar_fetch = 2131361903;
        public static final int rewarded = 2131361931;
        public static final int scroll_console = 2131361905;
        public static final int text_console = 2131361906;
        public static final int text_title = 2131361900;
        public static final int version = 2131361923;
        public static final int video = 2131361930;
    }

    public static final class integer {
        public static final int console_maxLines = 2131427331;
    }

    public static final class layout {
        public static final int activity_test = 2130903067;
        public static final int item_test = 2130903073;
    }

    public static final class string {
        public static final int console_clear = 2131034188;
        public static final int console_initText = 2131034189;
        public static final int console_up = 2131034190;
        public static final int show_banner = 2131034194;
        public static final int show_inter = 2131034195;
        public static final int show_rewarded = 2131034196;
        public static final int show_video = 2131034197;
        public static final int text_available = 2131034198;
        public static final int text_dashboard = 2131034199;
        public static final int text_fetch = 2131034200;
        public static final int text_fetchAll = 2131034201;
        public static final int text_init = 2131034202;
        public static final int text_log = 2131034203;
        public static final int text_premium = 2131034204;
    }
}
