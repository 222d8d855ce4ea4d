package com.meituan.android.common.shortcut;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int font = 0x7f0401a1;
        public static final int fontProviderAuthority = 0x7f0401a3;
        public static final int fontProviderCerts = 0x7f0401a4;
        public static final int fontProviderFetchStrategy = 0x7f0401a5;
        public static final int fontProviderFetchTimeout = 0x7f0401a6;
        public static final int fontProviderPackage = 0x7f0401a7;
        public static final int fontProviderQuery = 0x7f0401a8;
        public static final int fontStyle = 0x7f0401aa;
        public static final int fontWeight = 0x7f0401ac;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0602f1;
        public static final int notification_icon_bg_color = 0x7f0602f2;
        public static final int ripple_material_light = 0x7f060377;
        public static final int secondary_text_default_material_light = 0x7f0603e2;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f07009c;
        public static final int compat_button_inset_vertical_material = 0x7f07009d;
        public static final int compat_button_padding_horizontal_material = 0x7f07009e;
        public static final int compat_button_padding_vertical_material = 0x7f07009f;
        public static final int compat_control_corner_material = 0x7f0700a0;
        public static final int notification_action_icon_size = 0x7f070379;
        public static final int notification_action_text_size = 0x7f07037a;
        public static final int notification_big_circle_margin = 0x7f07037b;
        public static final int notification_content_margin_start = 0x7f07037c;
        public static final int notification_large_icon_height = 0x7f07037d;
        public static final int notification_large_icon_width = 0x7f07037e;
        public static final int notification_main_column_padding_top = 0x7f07037f;
        public static final int notification_media_narrow_margin = 0x7f070380;
        public static final int notification_right_icon_size = 0x7f070381;
        public static final int notification_right_side_padding_top = 0x7f070382;
        public static final int notification_small_icon_background_padding = 0x7f070383;
        public static final int notification_small_icon_size_as_large = 0x7f070384;
        public static final int notification_subtext_size = 0x7f070385;
        public static final int notification_top_pad = 0x7f070386;
        public static final int notification_top_pad_large_text = 0x7f070387;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0803e6;
        public static final int notification_bg = 0x7f0803e7;
        public static final int notification_bg_low = 0x7f0803e8;
        public static final int notification_bg_low_normal = 0x7f0803e9;
        public static final int notification_bg_low_pressed = 0x7f0803ea;
        public static final int notification_bg_normal = 0x7f0803eb;
        public static final int notification_bg_normal_pressed = 0x7f0803ec;
        public static final int notification_icon_background = 0x7f0803ed;
        public static final int notification_template_icon_bg = 0x7f0803ee;
        public static final int notification_template_icon_low_bg = 0x7f0803ef;
        public static final int notification_tile_bg = 0x7f0803f0;
        public static final int notify_panel_notification_icon_bg = 0x7f0803f1;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 0x7f0a0048;
        public static final int action_divider = 0x7f0a004a;
        public static final int action_image = 0x7f0a004b;
        public static final int action_text = 0x7f0a0051;
        public static final int actions = 0x7f0a0052;
        public static final int async = 0x7f0a0074;
        public static final int blocking = 0x7f0a008e;
        public static final int chronometer = 0x7f0a00ed;
        public static final int forever = 0x7f0a01d0;
        public static final int icon = 0x7f0a01f6;
        public static final int icon_group = 0x7f0a01f9;
        public static final int info = 0x7f0a0234;
        public static final int italic = 0x7f0a0249;
        public static final int line1 = 0x7f0a029c;
        public static final int line3 = 0x7f0a029d;
        public static final int normal = 0x7f0a04f3;
        public static final int notification_background = 0x7f0a04f5;
        public static final int notification_main_column = 0x7f0a04f7;
        public static final int notification_main_column_container = 0x7f0a04f8;
        public static final int right_icon = 0x7f0a05fc;
        public static final int right_side = 0x7f0a05ff;
        public static final int text = 0x7f0a06b8;
        public static final int text2 = 0x7f0a06b9;
        public static final int time = 0x7f0a06dc;
        public static final int title = 0x7f0a06f0;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0b001b;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f0d0135;
        public static final int notification_action_tombstone = 0x7f0d0136;
        public static final int notification_template_custom_big = 0x7f0d013c;
        public static final int notification_template_icon_group = 0x7f0d013d;
        public static final int notification_template_part_chronometer = 0x7f0d0142;
        public static final int notification_template_part_time = 0x7f0d0143;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f1103e2;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f120188;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f120189;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f12018b;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f12018e;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f120190;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f120271;
        public static final int Widget_Compat_NotificationActionText = 0x7f120272;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int FontFamily_fontProviderSystemFontFamily = 0x00000006;
        public static final int[] FontFamily = {
                0x7f0401a3, 0x7f0401a4, 0x7f0401a5, 0x7f0401a6,
                0x7f0401a7, 0x7f0401a8, 0x7f0401a9
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f0401a1, 0x7f0401aa, 0x7f0401ab,
                0x7f0401ac, 0x7f04044b
        };

        private styleable() {
        }
    }
}
