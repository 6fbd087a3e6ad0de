package com.syranor.ch2_w;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 0x7f030006;
        public static int colorPrimary = 0x7f030007;
        public static int colorPrimaryDark = 0x7f030008;
        public static int colorPush = 0x7f030009;
        public static int error_message = 0x7f030015;
        public static int push_background = 0x7f030018;
        public static int push_text = 0x7f030019;
        public static int screen_background = 0x7f03001a;
    }

    public static final class drawable {
        private drawable() {}

        public static int alert_dialog_icon = 0x7f050002;
        public static int close = 0x7f050003;
        public static int icon = 0x7f050019;
        public static int icon_background = 0x7f05001a;
        public static int push_icon = 0x7f050027;
    }

    public static final class id {
        private id() {}

        public static int custom_notification = 0x7f060038;
        public static int notification_image = 0x7f06004d;
        public static int notification_text = 0x7f060050;
        public static int notification_time = 0x7f060051;
        public static int notification_title = 0x7f060052;
        public static int webviewBanner = 0x7f06006a;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f080000;
        public static int banner_popup_c = 0x7f080002;
        public static int custom_notification = 0x7f080006;
        public static int main = 0x7f080007;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int alert_dialog_icon = 0x7f090000;
        public static int close = 0x7f090001;
        public static int icon = 0x7f090002;
        public static int icon_foreground = 0x7f090003;
        public static int icon_round = 0x7f090004;
        public static int push_icon = 0x7f090005;
    }

    public static final class string {
        private string() {}

        public static int app_id = 0x7f0b0001;
        public static int app_name = 0x7f0b0002;
        public static int close = 0x7f0b0003;
        public static int default_web_client_id = 0x7f0b0017;
        public static int firebase_database_url = 0x7f0b001c;
        public static int gcm_defaultSenderId = 0x7f0b001d;
        public static int google_api_key = 0x7f0b001e;
        public static int google_app_id = 0x7f0b001f;
        public static int google_crash_reporting_api_key = 0x7f0b0020;
        public static int google_storage_bucket = 0x7f0b0021;
        public static int guard_process__detect_malware = 0x7f0b0022;
        public static int guard_process__detect_memory_hack = 0x7f0b0023;
        public static int guard_process__detect_rooing = 0x7f0b0024;
        public static int guard_process_alarm_title = 0x7f0b0025;
        public static int identify_error__cannot_read_mac_address = 0x7f0b0026;
        public static int identify_error_title = 0x7f0b0027;
        public static int in_progress = 0x7f0b0028;
        public static int kakaostory_posting_fail = 0x7f0b0029;
        public static int kakaostory_posting_success = 0x7f0b002a;
        public static int no = 0x7f0b002e;
        public static int no_image = 0x7f0b002f;
        public static int notification_error_ssl_cert_invalid = 0x7f0b0030;
        public static int ok = 0x7f0b0038;
        public static int project_id = 0x7f0b0039;
        public static int push_channel_id = 0x7f0b003a;
        public static int quit = 0x7f0b003b;
        public static int quit_title = 0x7f0b003c;
        public static int result = 0x7f0b003d;
        public static int show = 0x7f0b0045;
        public static int yes = 0x7f0b0047;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f0c0000;
        public static int NotificationText = 0x7f0c0001;
        public static int NotificationTitle = 0x7f0c0002;
    }
}
