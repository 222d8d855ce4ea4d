package com.sankuai.waimai.router;

public final class R {
    private R(){}

    public static final class attr {
        private attr(){}
        public static final int font=2130968993;
        public static final int fontProviderAuthority=2130968995;
        public static final int fontProviderCerts=2130968996;
        public static final int fontProviderFetchStrategy=2130968997;
        public static final int fontProviderFetchTimeout=2130968998;
        public static final int fontProviderPackage=2130968999;
        public static final int fontProviderQuery=2130969000;
        public static final int fontStyle=2130969002;
        public static final int fontWeight=2130969004;
    }


    public static final class bool {
        private bool(){}
        public static final int abc_action_bar_embed_tabs=2131034112;
    }


    public static final class color {
        private color(){}
        public static final int notification_action_color_filter=2131100401;
        public static final int notification_icon_bg_color=2131100402;
        public static final int notification_material_background_media_default_color=2131100403;
        public static final int primary_text_default_material_dark=2131100522;
        public static final int ripple_material_light=2131100535;
        public static final int secondary_text_default_material_dark=2131100641;
        public static final int secondary_text_default_material_light=2131100642;
    }


    public static final class dimen {
        private dimen(){}
        public static final int compat_button_inset_horizontal_material=2131165340;
        public static final int compat_button_inset_vertical_material=2131165341;
        public static final int compat_button_padding_horizontal_material=2131165342;
        public static final int compat_button_padding_vertical_material=2131165343;
        public static final int compat_control_corner_material=2131165344;
        public static final int notification_action_icon_size=2131166073;
        public static final int notification_action_text_size=2131166074;
        public static final int notification_big_circle_margin=2131166075;
        public static final int notification_content_margin_start=2131166076;
        public static final int notification_large_icon_height=2131166077;
        public static final int notification_large_icon_width=2131166078;
        public static final int notification_main_column_padding_top=2131166079;
        public static final int notification_media_narrow_margin=2131166080;
        public static final int notification_right_icon_size=2131166081;
        public static final int notification_right_side_padding_top=2131166082;
        public static final int notification_small_icon_background_padding=2131166083;
        public static final int notification_small_icon_size_as_large=2131166084;
        public static final int notification_subtext_size=2131166085;
        public static final int notification_top_pad=2131166086;
        public static final int notification_top_pad_large_text=2131166087;
    }


    public static final class drawable {
        private drawable(){}
        public static final int notification_action_background=2131231718;
        public static final int notification_bg=2131231719;
        public static final int notification_bg_low=2131231720;
        public static final int notification_bg_low_normal=2131231721;
        public static final int notification_bg_low_pressed=2131231722;
        public static final int notification_bg_normal=2131231723;
        public static final int notification_bg_normal_pressed=2131231724;
        public static final int notification_icon_background=2131231725;
        public static final int notification_template_icon_bg=2131231726;
        public static final int notification_template_icon_low_bg=2131231727;
        public static final int notification_tile_bg=2131231728;
        public static final int notify_panel_notification_icon_bg=2131231729;
    }


    public static final class id {
        private id(){}
        public static final int action0=2131361854;
        public static final int action_container=2131361864;
        public static final int action_divider=2131361866;
        public static final int action_image=2131361867;
        public static final int action_text=2131361873;
        public static final int actions=2131361874;
        public static final int async=2131361908;
        public static final int blocking=2131361934;
        public static final int cancel_action=2131361989;
        public static final int chronometer=2131362029;
        public static final int end_padder=2131362168;
        public static final int forever=2131362256;
        public static final int icon=2131362294;
        public static final int icon_group=2131362297;
        public static final int info=2131362356;
        public static final int italic=2131362377;
        public static final int line1=2131362460;
        public static final int line3=2131362461;
        public static final int media_actions=2131362577;
        public static final int normal=2131363059;
        public static final int notification_background=2131363061;
        public static final int notification_main_column=2131363063;
        public static final int notification_main_column_container=2131363064;
        public static final int right_icon=2131363324;
        public static final int right_side=2131363327;
        public static final int status_bar_latest_event_content=2131363467;
        public static final int text=2131363512;
        public static final int text2=2131363513;
        public static final int time=2131363548;
        public static final int title=2131363568;
    }


    public static final class integer {
        private integer(){}
        public static final int cancel_button_image_alpha=2131427333;
        public static final int status_bar_notification_info_maxnum=2131427355;
    }


    public static final class layout {
        private layout(){}
        public static final int notification_action=2131558709;
        public static final int notification_action_tombstone=2131558710;
        public static final int notification_media_action=2131558711;
        public static final int notification_media_cancel_action=2131558712;
        public static final int notification_template_big_media=2131558713;
        public static final int notification_template_big_media_custom=2131558714;
        public static final int notification_template_big_media_narrow=2131558715;
        public static final int notification_template_big_media_narrow_custom=2131558716;
        public static final int notification_template_custom_big=2131558717;
        public static final int notification_template_icon_group=2131558718;
        public static final int notification_template_lines_media=2131558719;
        public static final int notification_template_media=2131558720;
        public static final int notification_template_media_custom=2131558721;
        public static final int notification_template_part_chronometer=2131558722;
        public static final int notification_template_part_time=2131558723;
    }


    public static final class string {
        private string(){}
        public static final int app_name=2131820600;
        public static final int status_bar_notification_info_overflow=2131821538;
    }


    public static final class style {
        private style(){}
        public static final int TextAppearance_Compat_Notification=2131886472;
        public static final int TextAppearance_Compat_Notification_Info=2131886473;
        public static final int TextAppearance_Compat_Notification_Info_Media=2131886474;
        public static final int TextAppearance_Compat_Notification_Line2=2131886475;
        public static final int TextAppearance_Compat_Notification_Line2_Media=2131886476;
        public static final int TextAppearance_Compat_Notification_Media=2131886477;
        public static final int TextAppearance_Compat_Notification_Time=2131886478;
        public static final int TextAppearance_Compat_Notification_Time_Media=2131886479;
        public static final int TextAppearance_Compat_Notification_Title=2131886480;
        public static final int TextAppearance_Compat_Notification_Title_Media=2131886481;
        public static final int Widget_Compat_NotificationActionContainer=2131886705;
        public static final int Widget_Compat_NotificationActionText=2131886706;
    }


    public static final class styleable {
        private styleable(){}
        public static final int FontFamilyFont_android_font=0x00000000;
        public static final int FontFamilyFont_android_fontStyle=0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings=0x00000004;
        public static final int FontFamilyFont_android_fontWeight=0x00000001;
        public static final int FontFamilyFont_android_ttcIndex=0x00000003;
        public static final int FontFamilyFont_font=0x00000005;
        public static final int FontFamilyFont_fontStyle=0x00000006;
        public static final int FontFamilyFont_fontVariationSettings=0x00000007;
        public static final int FontFamilyFont_fontWeight=0x00000008;
        public static final int FontFamilyFont_ttcIndex=0x00000009;
        public static final int FontFamily_fontProviderAuthority=0x00000000;
        public static final int FontFamily_fontProviderCerts=0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy=0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout=0x00000003;
        public static final int FontFamily_fontProviderPackage=0x00000004;
        public static final int FontFamily_fontProviderQuery=0x00000005;
        public static final int FontFamily_fontProviderSystemFontFamily=0x00000006;
        public static final int[] FontFamily={
            2130968995, 2130968996, 2130968997, 2130968998,
            2130968999, 2130969000, 2130969001
        };
        public static final int[] FontFamilyFont={
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130968993, 2130969002, 2130969003,
            2130969004, 2130969675
        };
    }

}
