package com.brisalio.jd;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f050039;

        private color() {
        }
    }

    public static final class drawable {
        public static int close = 0x7f070057;
        public static int launch_background = 0x7f07005f;
        public static int media_back = 0x7f070060;
        public static int media_forward = 0x7f070061;
        public static int media_pause = 0x7f070062;
        public static int media_play = 0x7f070063;
        public static int notification = 0x7f070064;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnMediaBack = 0x7f080050;
        public static int btnMediaForward = 0x7f080051;
        public static int btnNotificationClose = 0x7f080052;
        public static int btnNotificationPause = 0x7f080053;
        public static int image = 0x7f080071;
        public static int layout = 0x7f080074;
        public static int progressBar = 0x7f080088;
        public static int text = 0x7f0800ba;
        public static int title = 0x7f0800bf;

        private id() {
        }
    }

    public static final class layout {
        public static int notification_download = 0x7f0b0027;
        public static int notification_player = 0x7f0b0028;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 0x7f0f00a3;
        public static int NormalTheme = 0x7f0f00a4;
        public static int NotificationInfo = 0x7f0f00a5;
        public static int NotificationTitle = 0x7f0f00a6;

        private style() {
        }
    }

    public static final class xml {
        public static int filepath = 0x7f110000;

        private xml() {
        }
    }
}
