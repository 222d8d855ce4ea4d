package com.meituan.android.patch_service;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int commonutil_default_text_color = 0x7f0800c0;
        public static final int commonutil_dialog_body = 0x7f0800c1;
        public static final int commonutil_ic_progress = 0x7f0800c2;
        public static final int commonutil_progress_bar = 0x7f0800c3;
    }

    public static final class id {
        private id() {
        }

        public static final int content = 0x7f0a010e;
    }

    public static final class string {
        private string() {
        }

        public static final int commonutil_complete = 0x7f110078;
        public static final int commonutil_data_loading = 0x7f11007a;
    }

    public static final class style {
        private style() {
        }

        public static final int commonutil_giftcardDialog = 0x7f1202e3;
        public static final int commonutil_progress_bar_style_small = 0x7f1202e4;
        public static final int commonutil_text_black = 0x7f1202e5;
        public static final int commonutil_text_black_large = 0x7f1202e6;
    }

}
