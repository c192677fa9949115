package com.melvetra.vnaz;

/** Application resource ids. */
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int alert_dialog_title = 0x7f12001b;
        public static int app_name = 0x7f12001d;
        public static int on_back_pressed = 0x7f12007b;
        public static int com_crashlytics_RequireBuildId = 0x7f120036;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120037;
        public static int default_web_client_id = 0x7f12006a;
        public static int facebook_app_id = 0x7f12006d;
        public static int facebook_client_token = 0x7f12006e;
        public static int fb_login_protocol_scheme = 0x7f120072;
        public static int gcm_defaultSenderId = 0x7f120074;
        public static int google_api_key = 0x7f120075;
        public static int google_app_id = 0x7f120076;
        public static int google_crash_reporting_api_key = 0x7f120077;
        public static int google_storage_bucket = 0x7f120078;
        public static int project_id = 0x7f12008f;
    }

    public static final class id {
        private id() {}
        /** Exit dialog — outer LinearLayout (fumo_exit_game_dialog root). */
        public static int ll_exit_game = 0x7f0a0110;
        public static int find_pwd_cancel_btn = 0x7f0a00d3;
        public static int find_pwd_confirm_btn = 0x7f0a00d4;
        public static int fulldialog = 0x7f0a00d9;
        public static int issure_exit = 0x7f0a00f5;
        public static int splach_img = 0x7f0a01c3;
    }

    public static final class layout {
        private layout() {}
        public static int activity_splash = 0x7f0d001d;
        public static int dialog_full_screen_image = 0x7f0d0038;
        public static int fumo_exit_game_dialog = 0x7f0d003a;
    }

    public static final class style {
        private style() {}
        public static int Splash = 0x7f1300f3;
        public static int AppTheme = 0x7f130006;
        public static int fumo_base_dialog = 0x7f13022e;
    }

    public static final class color {
        private color() {}
        public static int colorPrimary = 0x7f06004b;
        public static int colorPrimaryDark = 0x7f06004c;
        public static int colorAccent = 0x7f06004a;
        public static int white = 0x7f0600d9;
        public static int black = 0x7f060037;
        public static int transparent = 0x7f0600d8;
        public static int purple_200 = 0x7f0600b8;
        public static int purple_500 = 0x7f0600b9;
        public static int purple_700 = 0x7f0600ba;
        public static int teal_200 = 0x7f0600d1;
        public static int teal_700 = 0x7f0600d2;
    }

    public static final class drawable {
        private drawable() {}
        public static int flash = 0x7f0800d7;
        public static int icon = 0x7f0800eb;
        public static int fumo_dialog_exit_bg = 0x7f0800db;
        public static int ic_launcher_background = 0x7f0800e6;
        public static int fumo_btn_sure_bg = 0x7f0800da;
        public static int fumo_btn_exit_bg = 0x7f0800d9;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
    }
}
