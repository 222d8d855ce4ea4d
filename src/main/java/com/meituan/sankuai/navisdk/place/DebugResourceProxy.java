/*
 * Exposes Android resource IDs from the navisdk_ui_debug module's generated R class as constants,
 * grouped into nested interfaces by resource kind: view IDs, layouts, styles, and several groups
 * that are still empty. Code in this package reads the IDs through these names instead of
 * importing that R class directly. Every field in an interface is implicitly public static final,
 * so each constant is fixed once the interface is initialised. The constants hold R values and do
 * not define them, so adding a resource means adding it to the module's resources first and then
 * mirroring it here.
 */
package com.meituan.sankuai.navisdk.place;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk_ui_debug.R;

@Keep
public interface DebugResourceProxy {
    /**
     * View IDs used by the debug floating window, playback controls, settings items and test
     * dialogs. A constant name does not always match its resource name, so search by the R name on
     * the right of each line.
     */
    @Keep
    interface ViewId {
        /**
         * The andyutil_* constants drop the mtnv_ prefix that their R.id names carry. For example,
         * andyutil_mock_floating_folded_play maps to mtnv_andyutil_mock_floating_folded_play.
         */
        int andyutil_mock_floating_folded_play = R.id.mtnv_andyutil_mock_floating_folded_play;
        int andyutil_mock_floating_folded_pause = R.id.mtnv_andyutil_mock_floating_folded_pause;
        int andyutil_mock_floating_folded_unfold_btn = R.id.mtnv_andyutil_mock_floating_folded_unfold_btn;
        int andyutil_mock_floating_folded_info_btn = R.id.mtnv_andyutil_mock_floating_folded_info_btn;
        int andyutil_mock_floating_folded_info_tv = R.id.mtnv_andyutil_mock_floating_folded_info_tv;
        int andyutil_playback_control_fold = R.id.mtnv_andyutil_playback_control_fold;
        int andyutil_playback_control_shuffle = R.id.mtnv_andyutil_playback_control_shuffle;
        int andyutil_playback_control_close = R.id.mtnv_andyutil_playback_control_close;
        int andyutil_playback_control_resize = R.id.mtnv_andyutil_playback_control_resize;
        int andyutil_fl_float_playback_btn_container = R.id.mtnv_andyutil_fl_float_playback_btn_container;
        int andyutil_setting_config_item_title = R.id.mtnv_andyutil_setting_config_item_title;
        int andyutil_setting_config_item_desc = R.id.mtnv_andyutil_setting_config_item_desc;
        int andyutil_setting_config_item_switch = R.id.mtnv_andyutil_setting_config_item_switch;

        /**
         * In these names the tv_ or fl_ prefix moves to the front of the constant, while in the R
         * name it sits after mtnv_andyutil_.
         */
        int tv_andyutil_setting_section_title = R.id.mtnv_andyutil_tv_setting_section_title;
        int tv_andyutil_setting_section_sub_title = R.id.mtnv_andyutil_tv_setting_section_sub_title;
        int andyutil_setting_config_item_div = R.id.mtnv_andyutil_setting_config_item_div;

        int fl_andyutil_setting_config_container = R.id.mtnv_andyutil_fl_setting_config_container;
        int switch_andyutil_setting_config_btn = R.id.mtnv_andyutil_switch_setting_config_btn;

        int andyutil_setting_seekbar_tv = R.id.mtnv_andyutil_setting_seekbar_tv;
        int andyutil_setting_seekbar_tv2 = R.id.mtnv_andyutil_setting_seekbar_tv2;

        int andyutil_setting_seekbar = R.id.mtnv_andyutil_setting_seekbar;

        int andyutil_setting_seekbar_btn_1 = R.id.mtnv_andyutil_setting_seekbar_btn_1;
        int andyutil_setting_seekbar_btn_2 = R.id.mtnv_andyutil_setting_seekbar_btn_2;

        /**
         * These constants keep the mtnv_ prefix exactly as the resource names do.
         */
        int mtnv_ll_debug_container = R.id.mtnv_ll_debug_container;
        int mtnv_btn_custom_height = R.id.mtnv_btn_custom_height;
        int mtnv_btn_custom_change_mode = R.id.mtnv_btn_custom_change_mode;

        int mtnv_ll_dialog_test_container = R.id.mtnv_ll_dialog_test_container;
        int mtnv_tv_save_close = R.id.mtnv_tv_save_close;
        int mtnv_ll_dialog_test_btn_contain = R.id.mtnv_ll_dialog_test_btn_contain;
        /**
         * The constant has an underscore before the digit but the resource does not. For example,
         * mtnv_cb_button_21 points at mtnv_cb_button21, not at a "button_2_1" style name.
         */
        int mtnv_cb_button_1 = R.id.mtnv_cb_button1;
        int mtnv_cb_button_2 = R.id.mtnv_cb_button2;
        int mtnv_cb_button_21 = R.id.mtnv_cb_button21;
        int mtnv_cb_button_3 = R.id.mtnv_cb_button3;
        int mtnv_cb_button_4 = R.id.mtnv_cb_button4;
        int mtnv_cb_button_5 = R.id.mtnv_cb_button5;
        int mtnv_cb_button_6 = R.id.mtnv_cb_button6;

        int mtnv_ride_cb_button = R.id.mtnv_ride_cb_button;

        /**
         * These two IDs carry no mtnv_ prefix in R, unlike the rest of this group.
         */
        int et_height = R.id.et_height;
        int et_custom_color = R.id.et_custom_color;
        /**
         * Radio group constants mirror their resource names one to one, including the numbers
         * used.
         */
        int mtnv_radio_group_1 = R.id.mtnv_radio_group_1;
        int mtnv_radio_group_2 = R.id.mtnv_radio_group_2;
        int mtnv_radio_group_3 = R.id.mtnv_radio_group_3;
        int mtnv_radio_group_4 = R.id.mtnv_radio_group_4;
        int mtnv_radio_group_5 = R.id.mtnv_radio_group_5;
        int mtnv_radio_group_6 = R.id.mtnv_radio_group_6;
        int mtnv_radio_group_8 = R.id.mtnv_radio_group_8;
        int mtnv_radio_group_9 = R.id.mtnv_radio_group_9;

        int mtnv_radio_group_10 = R.id.mtnv_radio_group_10;
        int mtnv_radio_group_11 = R.id.mtnv_radio_group_11;

        /**
         * The resource names use camel case (mtnv_radioButton7) while the constants use snake case
         * (mtnv_radio_button_7). The numbering follows the resource names.
         */
        int mtnv_radio_button_7 = R.id.mtnv_radioButton7;
        int mtnv_radio_button_8 = R.id.mtnv_radioButton8;

        int mtnv_radio_button_1 = R.id.mtnv_radioButton1;
        int mtnv_radio_button_2 = R.id.mtnv_radioButton2;
        int mtnv_radio_button_3 = R.id.mtnv_radioButton3;
        int mtnv_radio_button_4 = R.id.mtnv_radioButton4;
        int mtnv_radio_button_5 = R.id.mtnv_radioButton5;
        int mtnv_radio_button_6 = R.id.mtnv_radioButton6;

        int mtnv_radio_button_10 = R.id.mtnv_radioButton10;
        int mtnv_radio_button_11 = R.id.mtnv_radioButton11;
        int mtnv_radio_button_12 = R.id.mtnv_radioButton12;
        int mtnv_radio_button_13 = R.id.mtnv_radioButton13;
        int mtnv_radio_button_14 = R.id.mtnv_radioButton14;
        int mtnv_radio_button_15 = R.id.mtnv_radioButton15;
        int mtnv_radio_button_16 = R.id.mtnv_radioButton16;
        int mtnv_radio_button_17 = R.id.mtnv_radioButton17;

        int mtnv_radio_button_21 = R.id.mtnv_radioButton21;
        int mtnv_radio_button_22 = R.id.mtnv_radioButton22;
        int mtnv_radio_button_23 = R.id.mtnv_radioButton23;
        int mtnv_radio_button_24 = R.id.mtnv_radioButton24;
        int mtnv_radio_button_25 = R.id.mtnv_radioButton25;
        int mtnv_radio_button_26 = R.id.mtnv_radioButton26;
        int mtnv_radio_button_27 = R.id.mtnv_radioButton27;
        int mtnv_radio_button_28 = R.id.mtnv_radioButton28;
        int mtnv_radio_button_29 = R.id.mtnv_radioButton29;
        int mtnv_radio_button_30 = R.id.mtnv_radioButton30;
        int mtnv_radio_button_31 = R.id.mtnv_radioButton31;

    }

    /**
     * Layout resource IDs for inflating the debug settings widgets, floating window panels, debug
     * container and test dialog.
     */
    @Keep
    interface LayoutId {
        /**
         * The andyutil_* layout constants drop the mtnv_ prefix of their R.layout names, matching
         * the convention in ViewId.
         */
        int andyutil_layout_floating_window_button = R.layout.mtnv_andyutil_layout_floating_window_button;
        int andyutil_layout_floating_window_info = R.layout.mtnv_andyutil_layout_floating_window_info;
        int andyutil_layout_setting_bool_config_item = R.layout.mtnv_andyutil_layout_setting_bool_config_item;
        int andyutil_layout_setting_btn = R.layout.mtnv_andyutil_layout_setting_btn;
        int andyutil_layout_setting_btn_container = R.layout.mtnv_andyutil_layout_setting_btn_container;
        int andyutil_layout_setting_checkbox = R.layout.mtnv_andyutil_layout_setting_checkbox;
        int andyutil_layout_setting_radiogroup = R.layout.mtnv_andyutil_layout_setting_radiogroup;
        int andyutil_layout_setting_section_title = R.layout.mtnv_andyutil_layout_setting_section_title;
        int andyutil_layout_setting_slider = R.layout.mtnv_andyutil_layout_setting_slider;
        int andyutil_layout_setting_togglebtn = R.layout.mtnv_andyutil_layout_setting_togglebtn;

        /**
         * These layout constants keep the full mtnv_ resource name.
         */
        int mtnv_debug_container = R.layout.mtnv_debug_container;
        int mtnv_dialog_test = R.layout.mtnv_dialog_test;
        int mtnv_debug_border = R.layout.mtnv_debug_border;
        int mtnv_ui_debug_page = R.layout.mtnv_ui_debug_page;
    }

    /**
     * Empty groups stay declared and kept, so constants of that kind have a fixed place to be
     * added later.
     */
    @Keep
    interface ColorId {

    }

    @Keep
    interface DrawableXml {

    }

    @Keep
    interface Dimens {
    }

    @Keep
    interface Strings {
    }

    /**
     * Style IDs. The single entry is a dialog style used for the test dialog.
     */
    @Keep
    interface Styles {
        /**
         * The fully qualified name refers to the same R class that is imported above. The constant
         * name omits the style's MtNavi prefix.
         */
        int TestCustomDialog = com.meituan.sankuai.navisdk_ui_debug.R.style.MtNaviTestCustomDialog;

    }

    @Keep
    interface ViewStyleable {

    }

}
