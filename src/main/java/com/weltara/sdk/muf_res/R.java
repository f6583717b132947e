package com.weltara.sdk.muf_res;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int fcm_test_color = 0x7f05003d;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int gcm_icon = 0x7f070063;
        public static final int ic_launcher = 0x7f070064;
        public static final int not = 0x7f07007f;
        public static final int qk_game_load01 = 0x7f070092;
        public static final int qk_game_load02 = 0x7f070093;
        public static final int qk_game_load03 = 0x7f070094;
        public static final int qk_game_load04 = 0x7f070095;
        public static final int qk_game_load05 = 0x7f070096;
        public static final int qk_game_load06 = 0x7f070097;
        public static final int qk_game_load07 = 0x7f070098;
        public static final int qk_game_load08 = 0x7f070099;
        public static final int qk_game_loadbg = 0x7f07009a;
        public static final int qk_game_loading = 0x7f07009b;
    }

    public static final class id {
        private id() {
        }

        public static final int progressbar_view = 0x7f08009e;
        public static final int qk_img_loading = 0x7f08009f;
    }

    public static final class layout {
        private layout() {
        }

        public static final int clear = 0x7f0b001d;
        public static final int layoutmain = 0x7f0b0021;
        public static final int qk_game_view_loading = 0x7f0b003c;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int app_icon = 0x7f0c0000;
        public static final int app_icon_round = 0x7f0c0001;
        public static final int ic_launcher_background = 0x7f0c0004;
        public static final int ic_launcher_foreground = 0x7f0c0005;
        public static final int ic_launcher_round_foreground = 0x7f0c0006;
        public static final int not = 0x7f0c000a;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0d0022;
        public static final int facebook_app_id = 0x7f0d0026;
        public static final int facebook_client_token = 0x7f0d0027;
        public static final int game_view_content_description = 0x7f0d0028;
        public static final int notification_channelid = 0x7f0d0036;
    }

    public static final class style {
        private style() {
        }

        public static final int BaseUnityTheme = 0x7f0e00a1;
        public static final int UnityThemeSelector = 0x7f0e0119;
        public static final int UnityThemeSelector_Translucent = 0x7f0e011a;
        public static final int qk_game_style_loading = 0x7f0e016b;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 0x7f100000;
    }
}
