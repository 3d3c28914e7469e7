package com.galridor.android;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099681;
        public static int galridor_black = 2131099703;
        public static int galridor_dark_gray = 2131099704;
        public static int galridor_dark_green = 2131099705;
        public static int galridor_gray = 2131099706;
        public static int galridor_green = 2131099707;
        public static int white = 2131099765;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 2131230913;
        public static int logo = 2131230914;
        public static int splash_background = 2131230928;
        public static int splash_logo = 2131230929;
        public static int wechat = 2131230933;
        public static int welcome_logo = 2131230934;
    }

    public static final class id {
        private id() {
        }

        public static int custom_action_mode_callback = 2131361878;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131755036;
        public static int copyright = 2131755064;
        public static int default_web_client_id = 2131755067;
        public static int gcm_defaultSenderId = 2131755122;
        public static int google_api_key = 2131755123;
        public static int google_app_id = 2131755124;
        public static int google_crash_reporting_api_key = 2131755125;
        public static int google_storage_bucket = 2131755126;
        public static int login = 2131755129;
        public static int project_id = 2131755190;
        public static int register = 2131755193;
        public static int welcome_subtitle = 2131755202;
        public static int welcome_title = 2131755203;
        public static int youtube_scope = 2131755204;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_GalriDor = 2131820850;
        public static int Theme_GalriDor_Splash = 2131820851;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
    }
}
