/*
 * Gathers Android resource identifiers behind one interface, grouped by resource kind: styleable
 * arrays and their indices, styles, strings, dimensions, drawables, colors, view ids and layouts.
 * Each constant copies an int from the imported R class, or for styleables the int[] reference, so
 * ResourceProxy.Group.name reads the same value R would give. The only state is these implicitly
 * public static final fields. There is no call order to follow: if R's fields are not compile-time
 * constants, a nested interface's fields are set when that interface is first initialized;
 * otherwise javac inlines them at each use. Every value is an identifier to pass to Resources,
 * Context, LayoutInflater or findViewById, never the resolved pixel size, color, text or view.
 */
package com.meituan.sankuai.navisdk.place;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.R;

@Keep
public interface ResourceProxy {

    /**
     * Pairs each styleable attribute array with its index constants, for use with
     * Context.obtainStyledAttributes and the TypedArray it returns. An index means something only
     * against the TypedArray obtained with its own array. The TypedArray should be recycled once
     * its values are read.
     */
    @Keep
    interface ViewStyleable {
        /**
         * Holds the same array object as R.styleable.MtTextView, not a copy, because assigning an
         * array copies only the reference. Writing into it would change what every
         * obtainStyledAttributes call made with either name requests.
         */
        int[] MtTextView = R.styleable.MtTextView;
        /**
         * Position of mt_text_face inside MtTextView's array. Read it with the TypedArray getter
         * that matches the attribute's declared format. That getter returns the supplied default
         * when neither the XML nor the applied style sets the attribute.
         */
        int MtTextView_mt_text_face = R.styleable.MtTextView_mt_text_face;
        /**
         * A second attribute array. The two index constants below are positions in this array, not
         * in MtTextView. Using them against the other TypedArray reads an unrelated attribute or
         * falls back to the default.
         */
        int[] TrafficLightBubbleOutlineText = R.styleable.TrafficLightBubbleOutlineText;
        /**
         * If the attribute is declared as a dimension, getDimensionPixelSize(index, default)
         * converts units such as sp or dp into whole pixels for the current display, so the caller
         * never scales the value again.
         */
        int TrafficLightBubbleOutlineText_mt_number_text_size = R.styleable.TrafficLightBubbleOutlineText_mt_number_text_size;
        /**
         * Indexes the same array as the line above, so both sizes come from one
         * obtainStyledAttributes call and one TypedArray.
         */
        int TrafficLightBubbleOutlineText_mt_chinese_text_size = R.styleable.TrafficLightBubbleOutlineText_mt_chinese_text_size;
    }

    @Keep
    interface Styles {
        /**
         * Names in this group drop the MtNavi prefix that the resource names carry. To trace a
         * style back to its XML, search by the R.style name rather than the constant name.
         */
        int BottomPopUpAnim = R.style.MtNaviBottomPopUpAnim;
        int WaypointDialog = R.style.MtNaviWaypointDialog;

        /**
         * A style id given to the Dialog(Context, int themeResId) constructor themes only views
         * inflated through that dialog's context. Views built from another context ignore it.
         */
        int LoadingDialog = R.style.MtNaviLoadingDialog;

        int MapLibDialog = R.style.MtNaviMapLibDialog;

        /**
         * The one constant in this group whose name matches its resource name exactly.
         */
        int MtNaviTranslucentStatus = R.style.MtNaviTranslucentStatus;
    }

    /**
     * String resource ids. Context.getString(id) returns the text for the current locale, and
     * getString(id, args) fills format placeholders. TextView.setText(int) resolves the id itself,
     * but concatenating the id into a String prints the number instead of the text.
     */
    @Keep
    interface Strings {
        int mtnv_loc_type_dr = R.string.mtnv_loc_type_dr;
        int mtnv_loc_signal_weak = R.string.mtnv_loc_signal_weak;
    }


    /**
     * Dimension resource ids. The pixel value depends on the display, so resolve it through
     * Resources. getDimension returns a float, getDimensionPixelOffset truncates and
     * getDimensionPixelSize rounds. A dimension that works out to 10.5px gives 10.5f, 10 and 11
     * respectively.
     */
    @Keep
    interface Dimens {
        /**
         * If this size is applied to a TextView after getDimension, pass it as
         * TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size). The one-argument setTextSize
         * treats its value as sp and would scale an already converted pixel value a second time.
         */
        int mtnv_info_panel_text_size = R.dimen.mtnv_info_panel_text_size;
        int mtnv_lane_line_height = R.dimen.mtnv_lane_line_height;
        int mtnv_lane_line_margin_top = R.dimen.mtnv_lane_line_margin_top;

        /**
         * A resolved dimension can differ between resource qualifiers such as screen width or
         * orientation. A pixel value cached before a configuration change can therefore be stale
         * afterwards, and a fresh read from Resources gives the current one.
         */
        int mtnv_over_view_region_left = R.dimen.mtnv_over_view_region_left;
        int mtnv_over_view_region_right = R.dimen.mtnv_over_view_region_right;
        int mtnv_cl_top_info_height = R.dimen.mtnv_cl_top_info_height;
        int mtnv_cl_top_info_topExtra = R.dimen.mtnv_cl_top_info_topExtra;

        int mtnv_margin_lane_line = R.dimen.mtnv_margin_lane_line;

        int mtnv_over_view_polygon_top_offset = R.dimen.mtnv_over_view_polygon_top_offset;

        int mtnv_recommend_route_popup_height = R.dimen.mtnv_recommend_route_popup_height;

        int mtnv_overview_height = R.dimen.mtnv_overview_height;

        int mtnv_bottom_margin = R.dimen.mtnv_bottom_margin;
        int mtnv_margin_over_view_top = R.dimen.mtnv_margin_over_view_top;
        int mtnv_over_view_padding = R.dimen.mtnv_over_view_padding;

        /**
         * getDimensionPixelSize turns any non-zero dimension into at least one pixel, while
         * getDimensionPixelOffset can yield zero. A value of 0.3px gives 1 from the first and 0
         * from the second, so the two are not interchangeable for small margins.
         */
        int mtnv_margin = R.dimen.mtnv_margin;

        int mtnv_instruction_top_eta_info_fold_height = R.dimen.mtnv_instruction_top_eta_info_fold_height;
        int mtnv_setting_panel_close_height = R.dimen.mtnv_setting_panel_close_height;

        int mtnv_voice_button_height = R.dimen.mtnv_voice_button_height;
        int mtnv_traffic_button_height = R.dimen.mtnv_traffic_button_height;
        int mtnv_traffic_bar_view_height_high = R.dimen.mtnv_traffic_bar_view_height_high;

        int mtnv_scale_view_parallel_margin_left = R.dimen.mtnv_scale_view_parallel_margin_left;
        int mtnv_scale_view_margin_left = R.dimen.mtnv_scale_view_margin_left;

        int mtnv_instruction_top_eta_info_height = R.dimen.mtnv_instruction_top_eta_info_height;
        int mtnv_cl_top_info_margin_horizontal = R.dimen.mtnv_cl_top_info_margin_horizontal;

    }


    /**
     * Drawable resource ids, applied with View.setBackgroundResource or loaded with
     * ContextCompat.getDrawable. Drawables loaded from the same id share their constant state.
     * Changing a loaded instance's alpha or tint without calling mutate() first therefore also
     * changes other instances taken from that id.
     */
    @Keep
    interface DrawableXml {
        int mtnv_bg_autozoom_switch_alpha_mask = R.drawable.mtnv_bg_autozoom_switch_alpha_mask;
        int mtnv_bg_autozoom_switch_background = R.drawable.mtnv_bg_autozoom_switch_background;
        int mtnv_bg_current_road_name_background = R.drawable.mtnv_bg_current_road_name_background;
        int mtnv_bg_direction_switch_layout_bg = R.drawable.mtnv_bg_direction_switch_layout_bg;
        int mtnv_bg_direction_switch_bg = R.drawable.mtnv_bg_direction_switch_bg;
        int mtnv_mt_top_roundcorner_white_e6 = R.drawable.mtnv_mt_top_roundcorner_white_e6;
        int mtnv_bg_round_right_rect_dark = R.drawable.mtnv_bg_round_right_rect_dark;
        int mtnv_bg_round_left_rect_dark = R.drawable.mtnv_bg_round_left_rect_dark;
        int mtnv_bg_round_rect_dark = R.drawable.mtnv_bg_round_rect_dark;
        int mtnv_bg_round_rect_trash2 = R.drawable.mtnv_bg_round_rect_trash2;
        int mtnv_bg_round_rect_trash = R.drawable.mtnv_bg_round_rect_trash;
        int mtnv_bg_setting_panel_top_background = R.drawable.mtnv_bg_setting_panel_top_background;
        int mtnv_bg_setting_panel_item_background = R.drawable.mtnv_bg_setting_panel_item_background;
        int mtnv_bg_top_panel_background = R.drawable.mtnv_bg_top_panel_background;
        /**
         * Light and normal forms are separate drawable ids. Switching a view between them with
         * setBackgroundResource replaces the whole drawable instead of changing a drawable state.
         * Any padding the new drawable declares is applied to the view again.
         */
        int mtnv_lane_background_light_single = R.drawable.mtnv_lane_background_light_single;
        int mtnv_lane_background_normal_single = R.drawable.mtnv_lane_background_normal_single;
        int mtnv_lane_background_light_left = R.drawable.mtnv_lane_background_light_left;
        int mtnv_lane_background_normal_left = R.drawable.mtnv_lane_background_normal_left;
        int mtnv_lane_background_light_right = R.drawable.mtnv_lane_background_light_right;
        int mtnv_lane_background_normal_right = R.drawable.mtnv_lane_background_normal_right;
        int mtnv_lane_background_light_middle = R.drawable.mtnv_lane_background_light_middle;
        int mtnv_lane_background_normal_middle = R.drawable.mtnv_lane_background_normal_middle;
        int mtnv_mt_roundcorner_summary_panel_background = R.drawable.mtnv_mt_roundcorner_summary_panel_background;
        int mtnv_mt_top_roundcorner_white_21 = R.drawable.mtnv_mt_top_roundcorner_white_21;
        int mtnv_mt_roundcorner_waypoint_icon = R.drawable.mtnv_mt_roundcorner_waypoint_icon;
        int mtnv_mt_top_roundcorner_grey_13 = R.drawable.mtnv_mt_top_roundcorner_grey_13;
        int mtnv_notice_bar_bg = R.drawable.mtnv_notice_bar_bg;
        int mtnv_planning_strategy_button_unselected = R.drawable.mtnv_planning_strategy_button_unselected;
        int mtnv_planning_strategy_button_selected = R.drawable.mtnv_planning_strategy_button_selected;
        int mtnv_round_rect_suggest_tag_background = R.drawable.mtnv_round_rect_suggest_tag_background;
        int mtnv_speedometer_over_bg = R.drawable.mtnv_speedometer_over_bg;
        int mtnv_speedometer_bg = R.drawable.mtnv_speedometer_bg;
        int mtnv_ugc_report_bg = R.drawable.mtnv_ugc_report_bg;
        int mtnv_bg_cross_top_panel_background=R.drawable.mtnv_bg_cross_top_panel_background;
        int mtnv_feedback_more_details_bg=R.drawable.mtnv_feedback_more_details_bg;

    }

    /**
     * Color resource ids, not ARGB values. Resolve them with ContextCompat.getColor(context, id)
     * before calling setTextColor(int) or Paint.setColor. Passing the id itself compiles, but the
     * raw int is then drawn as if it were a color.
     */
    @Keep
    interface ColorId {
        int mtnv_ugc_more_details_input_title_text = R.color.mtnv_ugc_more_details_input_title_text;
        int mtnv_ugc_more_details_input_hint = R.color.mtnv_ugc_more_details_input_hint;
        int mtnv_ugc_more_details_input_num = R.color.mtnv_ugc_more_details_input_num;
        int mtnv_ugc_more_details_input_num_error = R.color.mtnv_ugc_more_details_input_num_error;

        /**
         * Where a color id names a selector resource, read it with ContextCompat.getColorStateList
         * to keep its per-state colors. getColor on such an id returns only the default color, so
         * pressed or selected states would be lost.
         */
        int mtnv_planning_strategy_button_textcolor = R.color.mtnv_planning_strategy_button_textcolor;
        int mtnv_ugc_report_text = R.color.mtnv_ugc_report_text;
        int mtnv_color_setting_panel_dark_text = R.color.mtnv_color_setting_panel_dark_text;
        int mtnv_color_rad_button_text = R.color.mtnv_color_rad_button_text;
        /**
         * A separate night id does not follow the night-mode configuration by itself: whichever id
         * is resolved is shown in both modes. Only a single id with a values-night qualifier
         * switches automatically.
         */
        int mtnv_color_blue_button_text_night = R.color.mtnv_color_blue_button_text_night;
        int mtnv_ugc_main_text = R.color.mtnv_ugc_main_text;
        int mtnv_ugc_title_text = R.color.mtnv_ugc_title_text;
        int mtnv_ugc_detail_input_num_error = R.color.mtnv_ugc_detail_input_num_error;
        int mtnv_ugc_detail_input_num = R.color.mtnv_ugc_detail_input_num;
        int mtnv_transparent = R.color.mtnv_transparent;
        int mtnv_ugc_detail_input_hint = R.color.mtnv_ugc_detail_input_hint;
        int mtnv_ugc_detail_input_title_text = R.color.mtnv_ugc_detail_input_title_text;
        int mtnv_ugc_detail_input_title_desc_text = R.color.mtnv_ugc_detail_input_title_desc_text;
        int mtnv_color_summary_panel_title_text = R.color.mtnv_color_summary_panel_title_text;
        int mtnv_color_summary_panel_light_text = R.color.mtnv_color_summary_panel_light_text;
        int mtnv_color_summary_panel_dark_text = R.color.mtnv_color_summary_panel_dark_text;
        int mtnv_color_setting_panel_light_text = R.color.mtnv_color_setting_panel_light_text;
        int mtnv_color_gray_button_text = R.color.mtnv_color_gray_button_text;
        int mtnv_color_white_100 = R.color.mtnv_color_white_100;
        int mtnv_cross_image_progress = R.color.mtnv_cross_image_progress;
        int mtnv_vector_cross_arrow_body = R.color.mtnv_vector_cross_arrow_body;
        int mtnv_guide_button_text = R.color.mtnv_guide_button_text;
        int mtnv_color_setting_panel_body_bg = R.color.mtnv_color_setting_panel_body_bg;
        int mtnv_color_26ACFF = R.color.mtnv_color_26ACFF;
        int mtnv_color_white_4D = R.color.mtnv_color_white_4D;
        int mtnv_color_FF293B = R.color.mtnv_color_FF293B;
        int mtnv_color_top_guide_action = R.color.mtnv_color_top_guide_action;
        int mtnv_color_noticebar_text = R.color.mtnv_color_noticebar_text;
        int mtnv_color_setting_panel_unselect_text = R.color.mtnv_color_setting_panel_unselect_text;
        int mtnv_color_setting_panel_select_text = R.color.mtnv_color_setting_panel_select_text;
        int mtnv_guide_button_exit_text = R.color.mtnv_guide_button_exit_text;
        int mtnv_guide_button_cancel_text = R.color.mtnv_guide_button_cancel_text;
        int mtnv_guide_button_continue_text = R.color.mtnv_guide_button_continue_text;
        int mtnv_guide_button_detail_text = R.color.mtnv_guide_button_detail_text;
        int mtnv_guide_button_detail_text_night = R.color.mtnv_guide_button_detail_text_night;
        int mtnv_guide_button_finish_navi_text = R.color.mtnv_guide_button_finish_navi_text;
        int mtnv_guide_button_finish_navi_text_night = R.color.mtnv_guide_button_detail_text_night;
        int mtnv_color_setting_panel_top_item_bg = R.color.mtnv_color_setting_panel_top_item_bg;

        int mtnv_color_speed_view_text_rad = R.color.mtnv_color_speed_view_text_rad;
        int mtnv_color_speed_view_text_blue = R.color.mtnv_color_speed_view_text_blue;

        int mtnv_color_traffic_bar_past_route = R.color.mtnv_color_traffic_bar_past_route;
        int mtnv_traffic_bar_condition_blue = R.color.mtnv_traffic_bar_condition_blue;
        int mtnv_traffic_bar_condition_green = R.color.mtnv_traffic_bar_condition_green;
        int mtnv_traffic_bar_condition_yellow = R.color.mtnv_traffic_bar_condition_yellow;
        int mtnv_traffic_bar_road_condition_red = R.color.mtnv_traffic_bar_road_condition_red;
        int mtnv_traffic_bar_condition_purple = R.color.mtnv_traffic_bar_condition_purple;

        int mtnv_color_traffic_bar_border = R.color.mtnv_color_traffic_bar_border;
        int mtnv_map_route_color = R.color.mtnv_map_route_color;
        int mtnv_map_route_casing_color = R.color.mtnv_map_route_casing_color;
        int mtnv_map_traffic_style_smooth = R.color.mtnv_map_traffic_style_smooth;
        int mtnv_map_traffic_style_slow = R.color.mtnv_map_traffic_style_slow;
        int mtnv_map_traffic_style_congested = R.color.mtnv_map_traffic_style_congested;
        int mtnv_map_traffic_style_serious_congested = R.color.mtnv_map_traffic_style_serious_congested;

        int mtnv_color_location_arc_near = R.color.mtnv_color_location_arc_near;
        int mtnv_color_location_arc_middle = R.color.mtnv_color_location_arc_middle;
        int mtnv_color_location_arc_far = R.color.mtnv_color_location_arc_far;
        int mtnv_color_route_leader_line = R.color.mtnv_color_route_leader_line;
        int mtnv_main_road_condition_pass = R.color.mtnv_main_road_condition_pass;
        int mtnv_main_road_condition_border_pass = R.color.mtnv_main_road_condition_border_pass;
        int mtnv_color_road_name = R.color.mtnv_color_road_name;
        int mtnv_color_road_name_stroke = R.color.mtnv_color_road_name_stroke;
        int mtnv_color_4D97FF = R.color.mtnv_color_4D97FF;
        int mtnv_color_suggest_bubble_title = R.color.mtnv_color_suggest_bubble_title;
        int mtnv_color_suggest_bubble_text = R.color.mtnv_color_suggest_bubble_text;
        int mtnv_color_suggest_bubble_tag_text = R.color.mtnv_color_suggest_bubble_tag_text;
        int mtnv_color_traffic_light_bubble_text_red = R.color.mtnv_color_traffic_light_bubble_text_red;
        int mtnv_color_traffic_light_bubble_text_green = R.color.mtnv_color_traffic_light_bubble_text_green;
        int mtnv_color_traffic_light_bubble_text_stroke_green = R.color.mtnv_color_traffic_light_bubble_text_stroke_green;
        int mtnv_color_traffic_light_bubble_text_stroke_red = R.color.mtnv_color_traffic_light_bubble_text_stroke_red;
        int mtnv_main_road_condition_blue = R.color.mtnv_main_road_condition_blue;
        int mtnv_main_road_condition_green = R.color.mtnv_main_road_condition_green;
        int mtnv_main_road_condition_yellow = R.color.mtnv_main_road_condition_yellow;
        int mtnv_main_road_condition_red = R.color.mtnv_main_road_condition_red;
        int mtnv_main_road_condition_purple = R.color.mtnv_main_road_condition_purple;
        int mtnv_main_road_condition_border_blue = R.color.mtnv_main_road_condition_border_blue;
        int mtnv_main_road_condition_border_yellow = R.color.mtnv_main_road_condition_border_yellow;
        int mtnv_main_road_condition_border_green = R.color.mtnv_main_road_condition_border_green;
        int mtnv_main_road_condition_border_purple = R.color.mtnv_main_road_condition_border_purple;
        int mtnv_main_road_condition_border_red = R.color.mtnv_main_road_condition_border_red;
        int mtnv_multiple_road_condition_blue = R.color.mtnv_multiple_road_condition_blue;
        int mtnv_multiple_road_condition_green = R.color.mtnv_multiple_road_condition_green;
        int mtnv_multiple_road_condition_yellow = R.color.mtnv_multiple_road_condition_yellow;
        int mtnv_multiple_road_condition_red = R.color.mtnv_multiple_road_condition_red;
        int mtnv_multiple_road_condition_purple = R.color.mtnv_multiple_road_condition_purple;
        int mtnv_multiple_road_condition_border_blue = R.color.mtnv_multiple_road_condition_border_blue;
        int mtnv_multiple_road_condition_border_green = R.color.mtnv_multiple_road_condition_border_green;
        int mtnv_multiple_road_condition_border_yellow = R.color.mtnv_multiple_road_condition_border_yellow;
        int mtnv_multiple_road_condition_border_red = R.color.mtnv_multiple_road_condition_border_red;
        int mtnv_multiple_road_condition_border_purple = R.color.mtnv_multiple_road_condition_border_purple;
        int mtnv_color_9C27B0 = R.color.mtnv_color_9C27B0;

        int mtnv_color_0AAAFA = R.color.mtnv_color_0AAAFA;

        int mtnv_color_B8DD3239 = R.color.mtnv_color_B8DD3239;

        int mtnv_color_FFFFFF = R.color.mtnv_color_FFFFFF;
        int mtnv_color_1F1F1F = R.color.mtnv_color_1F1F1F;
        int mtnv_color_traffic_light_bubble_text_yellow = R.color.mtnv_color_traffic_light_bubble_text_yellow;
        int mtnv_color_traffic_light_bubble_text_stroke_yellow = R.color.mtnv_color_traffic_light_bubble_text_stroke_yellow;
        int mtnv_ugc_location_text = R.color.mtnv_ugc_location_text;
        int mtnv_ugc_location_text_night = R.color.mtnv_ugc_location_text_night;

    }

    /**
     * View ids for findViewById. R.id is one flat namespace, so a name declared in several layouts
     * yields one shared int. A lookup finds a view only when called on a root whose inflated tree
     * contains that id, and returns null otherwise. When several views in the tree share the id,
     * it returns the first match of its depth-first search.
     */
    @Keep
    interface ViewId {
        /**
         * Renaming or removing an id in its layout XML removes the matching R.id field.
         * Compilation then fails on this interface, which makes it the first place such a rename
         * shows up.
         */
        int mtnv_cl_reloading_dialog_bg = R.id.mtnv_cl_reloading_dialog_bg;
        int mtnv_tv_reloading_title = R.id.mtnv_tv_reloading_title;
        int mtnv_btn_reloading_exit = R.id.mtnv_btn_reloading_exit;
        int mtnv_tv_reloading_exit_title = R.id.mtnv_tv_reloading_exit_title;
        int mtnv_btn_reloading_retry = R.id.mtnv_btn_reloading_retry;
        int mtnv_tv_reloading_retry_title = R.id.mtnv_tv_reloading_retry_title;

        int mtnv_ll_ugc_detail_root = R.id.mtnv_ll_ugc_detail_root;
        int mtnv_btn_dialog_close = R.id.mtnv_btn_dialog_close;
        int mtnv_img_ugc_loading_icon_container = R.id.mtnv_img_ugc_loading_icon_container;
        int mtnv_img_ugc_loading_icon = R.id.mtnv_img_ugc_loading_icon;
        int mtnv_img_dialog_close_icon = R.id.mtnv_img_dialog_close_icon;
        int mtnv_tv_ugc_title = R.id.mtnv_tv_ugc_title;
        int mtnv_ugc_detail_select_title = R.id.mtnv_ugc_detail_select_title;
        int mtnv_ll_report_error_select = R.id.mtnv_ll_report_error_select;
        int mtnv_rv_report_select_error = R.id.mtnv_rv_report_select_error;
        int mtnv_et_error_detail = R.id.mtnv_et_error_detail;
        int mtnv_tv_error_detail_hint = R.id.mtnv_tv_error_detail_hint;
        int mtnv_iv_ugc_title_icon = R.id.mtnv_iv_ugc_title_icon;
        int mtnv_ugc_detail_input_bg = R.id.mtnv_ugc_detail_input_bg;
        int mtnv_ugc_detail_input_title = R.id.mtnv_ugc_detail_input_title;
        int mtnv_ugc_detail_input_title_desc = R.id.mtnv_ugc_detail_input_title_desc;
        int mtnv_tv_unselect_hint = R.id.mtnv_tv_unselect_hint;
        int mtnv_btn_ugc_cancel = R.id.mtnv_btn_ugc_cancel;
        int mtnv_tv_ugc_cancel_title = R.id.mtnv_tv_ugc_cancel_title;
        int mtnv_ll_detail_input = R.id.mtnv_ll_detail_input;
        int mtnv_btn_ugc_more_details = R.id.mtnv_btn_ugc_more_details;
        int mtnv_tv_ugc_more_details_title = R.id.mtnv_tv_ugc_more_details_title;
        int mtnv_btn_ugc_commit = R.id.mtnv_btn_ugc_commit;
        int mtnv_tv_ugc_commit_title = R.id.mtnv_tv_ugc_commit_title;
        int mtnv_ll_ugc_select_root = R.id.mtnv_ll_ugc_select_root;
        int mtnv_ugc_report_title = R.id.mtnv_ugc_report_title;
        int mtnv_rv_report_ugc_error = R.id.mtnv_rv_report_ugc_error;
        int mtnv_cl_waypoint_dialog_bg = R.id.mtnv_cl_waypoint_dialog_bg;
        int mtnv_img_waypoint_icon = R.id.mtnv_img_waypoint_icon;
        int mtnv_tv_waypoint_name = R.id.mtnv_tv_waypoint_name;
        int mtnv_tv_waypoint_distance = R.id.mtnv_tv_waypoint_distance;
        int mtnv_tv_waypoint_time = R.id.mtnv_tv_waypoint_time;
        int mtnv_btn_waypoint_cancel = R.id.mtnv_btn_waypoint_cancel;
        int mtnv_btn_waypoint_delete = R.id.mtnv_btn_waypoint_delete;
        int mtnv_tv_waypoint_delete_title = R.id.mtnv_tv_waypoint_delete_title;
        int mtnv_tv_waypoint_cancel_title = R.id.mtnv_tv_waypoint_cancel_title;
        int mtnv_btn_waypoint_close = R.id.mtnv_btn_waypoint_close;
        int mtnv_tv_delete_failed_title = R.id.mtnv_tv_delete_failed_title;
        int mtnv_btn_delete_failed_cancel = R.id.mtnv_btn_delete_failed_cancel;
        int mtnv_btn_delete_failed_retry = R.id.mtnv_btn_delete_failed_retry;
        int mtnv_tv_delete_failed_cancel_title = R.id.mtnv_tv_delete_failed_cancel_title;
        int mtnv_tv_delete_failed_retry_title = R.id.mtnv_tv_delete_failed_retry_title;
        int mtnv_btn_delete_failed_close = R.id.mtnv_btn_delete_failed_close;
        int mtnv_ll_feedback_item = R.id.mtnv_ll_feedback_item;
        int mtnv_btn_bottom_item = R.id.mtnv_btn_bottom_item;
        int mtnv_img_button_item_icon = R.id.mtnv_img_button_item_icon;
        int mtnv_tv_bottom_item = R.id.mtnv_tv_bottom_item;
        int mtnv_ll_report_root = R.id.mtnv_ll_report_root;
        int mtnv_tv_report_text = R.id.mtnv_tv_report_text;
        int mtnv_img_report_select = R.id.mtnv_img_report_select;

        /**
         * Ids without the mtnv prefix share their name with any other module's resources that use
         * the same name. After resource merging that name maps to a single int, so a host layout
         * declaring the same id produces the same value.
         */
        int root_container = R.id.root_container;
        int text_test_water_mark = R.id.text_test_water_mark;
        int text_test_dyn_resource_version = R.id.text_test_dyn_resource_version;


        int mtnv_ll_ugc_more_details_root = R.id.mtnv_ll_ugc_more_details_root;
        int mtnv_sv_ugc_more_details_root = R.id.mtnv_sv_ugc_more_details_root;
        int mtnv_tv_more_details_title = R.id.mtnv_tv_more_details_title;
        int mtnv_btn_dialog_return = R.id.mtnv_btn_dialog_return;
        int mtnv_img_dialog_return_icon = R.id.mtnv_img_dialog_return_icon;
        int mtnv_ugc_more_details_input_title = R.id.mtnv_ugc_more_details_input_title;
        int mtnv_ugc_more_details_input_bg = R.id.mtnv_ugc_more_details_input_bg;
        int mtnv_tv_specific_error_select_title = R.id.mtnv_tv_specific_error_select_title;
        int mtnv_rv_specific_error_select = R.id.mtnv_rv_specific_error_select;
        /**
         * Reads an earlier ViewId field instead of R.id, so both names hold the same int and a
         * lookup under either name finds the same view. Keep this line below mtnv_btn_ugc_cancel:
         * initializers run in textual order. If R's ids are not compile-time constants, reading a
         * later field through its qualified name would see 0.
         */
        int mtnv_btn_more_ugc_cancel = ViewId.mtnv_btn_ugc_cancel;
        /**
         * Aliases the cancel title the same way and depends on the same ordering as the line
         * above.
         */
        int mtnv_tv_more_ugc_cancel_title = ViewId.mtnv_tv_ugc_cancel_title;
        int mtnv_tv_ugc_add_picture = R.id.mtnv_tv_ugc_add_picture;
        int mtnv_rv_ugc_select_picture = R.id.mtnv_rv_ugc_select_picture;

        int mtnv_tv_pic_hint = R.id.mtnv_tv_pic_hint;
        int mtnv_cl_picture_root = R.id.mtnv_cl_picture_root;
        int mtnv_iv_add_picture = R.id.mtnv_iv_add_picture;
        int mtnv_iv_picture = R.id.mtnv_iv_picture;
        int mtnv_iv_delete_picture = R.id.mtnv_iv_delete_picture;
        int mtnv_iv_preview = R.id.mtnv_iv_preview;
        int mtnv_ll_ugc_location = R.id.mtnv_ll_ugc_location;
        int mtnv_tv_pick_location = R.id.mtnv_tv_pick_location;
        int mtnv_cl_ugc_location = R.id.mtnv_cl_ugc_location;
        int mtnv_tv_location = R.id.mtnv_tv_location;
        int mtnv_btn_location = R.id.mtnv_btn_location;
        int mtnv_tv_location_hint = R.id.mtnv_tv_location_hint;

        int mtnv_v_permission_upper = R.id.mtnv_v_permission_upper;
        int mtnv_btn_permission = R.id.mtnv_btn_permission;
        int mtnv_btn_permission_close = R.id.mtnv_btn_permission_close;
        int mtnv_tv_permission_title = R.id.mtnv_tv_permission_title;
        int mtnv_tv_permission_content = R.id.mtnv_tv_permission_content;
        int mtnv_iv_permission_close = R.id.mtnv_iv_permission_close;
        int mtnv_v_permission_lower = R.id.mtnv_v_permission_lower;
        int mtnv_tv_camera = R.id.mtnv_tv_camera;
        int mtnv_tv_album = R.id.mtnv_tv_album;
        int mtnv_tv_cancel = R.id.mtnv_tv_cancel;
        int mtnv_tv_remaining_traffic_light_icon = R.id.mtnv_tv_remaining_traffic_light_icon;


        //update cross guide
        int mtnv_rl_root_layout = R.id.mtnv_rl_root_layout;
        int mtnv_cl_dest_guidance = R.id.mtnv_cl_dest_guidance;
        int mtnv_tv_dest_guidance = R.id.mtnv_tv_dest_guidance;
        int mtnv_ic_dest_guidance = R.id.mtnv_ic_dest_guidance;
        int mtnv_ic_dest_guidance_left = R.id.mtnv_ic_dest_guidance_left;
        int mtnv_iv_dest_guidance_img = R.id.mtnv_iv_dest_guidance_img;
        int mtnv_layout_cross_guide = R.id.mtnv_layout_cross_guide;
        int mtnv_img_cross_image = R.id.mtnv_img_cross_image;
        int mtnv_ll_guide_cross_lane_root = R.id.mtnv_ll_guide_cross_lane_root;
        int mtnv_tv_mini_tbt_action = R.id.mtnv_tv_mini_tbt_action;
        int mtnv_tv_mini_tbt_route = R.id.mtnv_tv_mini_tbt_route;
        int mtnv_tv_mini_tbt_exit_tip = R.id.mtnv_tv_mini_tbt_exit_tip;
        int mtnv_tv_step_distance_unit_suffix = R.id.mtnv_tv_step_distance_unit_suffix;
        int mtnv_tv_mini_tbt_main_action = R.id.mtnv_tv_mini_tbt_main_action;
        int mtnv_rl_mini_tbt = R.id.mtnv_rl_mini_tbt;
        int mtnv_tv_mini_tbt_distance = R.id.mtnv_tv_mini_tbt_distance;
        int mtnv_tv_mini_tbt_distance_unit=R.id.mtnv_tv_mini_tbt_distance_unit;
        int mtnv_img_mini_tbt_direction=R.id.mtnv_img_mini_tbt_direction;
        int view_image_progress_container=R.id.view_image_progress_container;

        int mtnv_fl_transparent_mask=R.id.mtnv_fl_transparent_mask;

        //update recommend route dialog
        int mtnv_cl_recommend_popup=R.id.mtnv_cl_recommend_popup;
        int mtnv_img_recommend_icon=R.id.mtnv_img_recommend_icon;
        int mtnv_tv_recommend_title=R.id.mtnv_tv_recommend_title;
        int mtnv_tv_recommend_distance=R.id.mtnv_tv_recommend_distance;
        int mtnv_btn_recommend_cancel=R.id.mtnv_btn_recommend_cancel;
        int mtnv_tv_recommend_cancel_title=R.id.mtnv_tv_recommend_cancel_title;
        int mtnv_btn_recommend_switch=R.id.mtnv_btn_recommend_switch;


        //update navigation panel
        int mtnv_rl_panel_info_layout=R.id.mtnv_rl_panel_info_layout;
        int mtnv_v_panel_setting_top=R.id.mtnv_v_panel_setting_top;

        int mtnv_rl_route_preferences_panel=R.id.mtnv_rl_route_preferences_panel;


        int mtnv_rl_panel_navigation_view=R.id.mtnv_rl_panel_navigation_view;
        int mtnv_rl_navigation_night_layout=R.id.mtnv_rl_navigation_night_layout;
        int mtnv_rl_panel_scaling=R.id.mtnv_rl_panel_scaling;
        int mtnv_fl_setting_panel_body_layout=R.id.mtnv_fl_setting_panel_body_layout;

        int mtnv_img_wholeroute_extendable=R.id.mtnv_img_wholeroute_extendable;

        int mtnv_v_night_switch=R.id.mtnv_v_night_switch;
        int mtnv_tv_night_switch_auto=R.id.mtnv_tv_night_switch_auto;
        int mtnv_tv_night_switch_day=R.id.mtnv_tv_night_switch_day;
        int mtnv_tv_night_switch_night=R.id.mtnv_tv_night_switch_night;

        int mtnv_rl_navigation_night_switch_layout=R.id.mtnv_rl_navigation_night_switch_layout;

        int mtnv_rl_broadcast_mode_panel_layout=R.id.mtnv_rl_broadcast_mode_panel_layout;

        int mtnv_rl_broadcast_mode_switch_layout=R.id.mtnv_rl_broadcast_mode_switch_layout;

        int mtnv_tv_broadcast_mode_title=R.id.mtnv_tv_broadcast_mode_title;
        int mtnv_v_broadcast_mode_switch=R.id.mtnv_v_broadcast_mode_switch;
        int mtnv_tv_broadcast_mode_detail=R.id.mtnv_tv_broadcast_mode_detail;
        int mtnv_tv_broadcast_mode_mute=R.id.mtnv_tv_broadcast_mode_mute;


        int mtnv_tv_strategy_title=R.id.mtnv_tv_strategy_title;
        int mtnv_tv_direction_title=R.id.mtnv_tv_direction_title;
        int mtnv_tv_night_title=R.id.mtnv_tv_night_title;
        int mtnv_tv_autozoom_title=R.id.mtnv_tv_autozoom_title;

        int mtnv_rl_navigation_direction_switch_layout=R.id.mtnv_rl_navigation_direction_switch_layout;
        int mtnv_v_panel_bottom_margin=R.id.mtnv_v_panel_bottom_margin;

        int mtnv_tv_navigation_direction_car_up=R.id.mtnv_tv_navigation_direction_car_up;
        int mtnv_tv_navigation_direction_follow_up=R.id.mtnv_tv_navigation_direction_follow_up;
        int mtnv_tv_navigation_direction_north_up=R.id.mtnv_tv_navigation_direction_north_up;

        int mtnv_v_navigation_direction_selected=R.id.mtnv_v_navigation_direction_selected;

        //update wholeroute info
        int mtnv_tv_wholeroute_info_waypoint=R.id.mtnv_tv_wholeroute_info_waypoint;
        int mtnv_tv_wholeroute_time_of_2_end=R.id.mtnv_tv_wholeroute_time_of_2_end;
        int mtnv_tv_wholeroute_info_current_route=R.id.mtnv_tv_wholeroute_info_current_route;
        int mtnv_img_wholeroute_traffic_light_icon=R.id.mtnv_img_wholeroute_traffic_light_icon;
        int mtnv_tv_wholeroute_traffic_light_size=R.id.mtnv_tv_wholeroute_traffic_light_size;
        int mtnv_btn_wholeroute_continue_navi=R.id.mtnv_btn_wholeroute_continue_navi;
        int mtnv_tv_wholeroute_continue_navi_title=R.id.mtnv_tv_wholeroute_continue_navi_title;
        int mtnv_rl_wholeroute_info_top=R.id.mtnv_rl_wholeroute_info_top;
        int mtnv_v_scaling_switch=R.id.mtnv_v_scaling_switch;
        int mtnv_rl_scaling_switch=R.id.mtnv_rl_scaling_switch;
        int mtnv_v_alpha_mask=R.id.mtnv_v_alpha_mask;


        //update exit_confirm
        int mtnv_btn_wholeroute_exit=R.id.mtnv_btn_wholeroute_exit;
        int mtnv_btn_exit_img=R.id.mtnv_btn_exit_img;
        int mtnv_btn_wholeroute_extendable=R.id.mtnv_btn_wholeroute_extendable;
        int mtnv_rl_wholeroute_info_layout=R.id.mtnv_rl_wholeroute_info_layout;
        int mtnv_tv_wholeroute_route_loading=R.id.mtnv_tv_wholeroute_route_loading;
        int mtnv_v_center_of_relativeLayout=R.id.mtnv_v_center_of_relativeLayout;
        int mtnv_rl_exit_confirm=R.id.mtnv_rl_exit_confirm;
        int mtnv_ll_exit_confirm=R.id.mtnv_ll_exit_confirm;


        //update navigation controller
        int mtnv_btn_cancel=R.id.mtnv_btn_cancel;
        int mtnv_tv_cancel_title=R.id.mtnv_tv_cancel_title;
        int mtnv_btn_navi_exit=R.id.mtnv_btn_navi_exit;
        int mtnv_tv_navi_exit_title=R.id.mtnv_tv_navi_exit_title;
        int mtnv_btn_detail=R.id.mtnv_btn_detail;
        int mtnv_tv_detail_title=R.id.mtnv_tv_detail_title;
        int mtnv_btn_finish_navi=R.id.mtnv_btn_finish_navi;
        int mtnv_tv_finish_navi_title=R.id.mtnv_tv_finish_navi_title;


        //update navigation controller strategy
        int mtnv_rv_strategy_list=R.id.mtnv_rv_strategy_list;

        //update controller panel
        int mtnv_v_shielding_operate=R.id.mtnv_v_shielding_operate;
        int mtnv_rl_setting_panel_layout=R.id.mtnv_rl_setting_panel_layout;

        //update info panel


        int mtnv_rl_info_panel_top=R.id.mtnv_rl_info_panel_top;
        int mtnv_top_panel=R.id.mtnv_top_panel;

        int mtnv_tv_exit_tip=R.id.mtnv_tv_exit_tip;

        int mtnv_tv_main_action=R.id.mtnv_tv_main_action;
        int mtnv_ll_route_name_info=R.id.mtnv_ll_route_name_info;
        int mtnv_img_loading_icon=R.id.mtnv_img_loading_icon;
        int mtnv_img_error_icon=R.id.mtnv_img_error_icon;
        int mtnv_img_direction_icon=R.id.mtnv_img_direction_icon;
        int mtnv_tv_step_distance=R.id.mtnv_tv_step_distance;
        int mtnv_tv_top_info_loading=R.id.mtnv_tv_top_info_loading;
        int mtnv_img_signal_icon_image=R.id.mtnv_img_signal_icon_image;
        int mtnv_tv_signal_icon_text=R.id.mtnv_tv_signal_icon_text;

        int mtnv_tv_step_distance_unit=R.id.mtnv_tv_step_distance_unit;
        int mtnv_tv_next_route=R.id.mtnv_tv_next_route;
        int mtnv_tv_step_action=R.id.mtnv_tv_step_action;

        //update obstructions info
        int mtnv_v_obstructions_panel=R.id.mtnv_v_obstructions_panel;

        int mtnv_rl_panel_setting_controller=R.id.mtnv_rl_panel_setting_controller;
        //update overview
        int mtnv_ll_report_error=R.id.mtnv_ll_report_error ;
        int mtnv_report_btn_text=R.id.mtnv_report_btn_text;
        int mtnv_report_btn_icon=R.id.mtnv_report_btn_icon;


        int mtnv_overview_img=R.id.mtnv_overview_img;
        int mtnv_icon=R.id.mtnv_icon;
        int mtnv_tv_save_time_jam=R.id.mtnv_tv_save_time_jam;
        int mtnv_tv_save_time_limit_marker=R.id.mtnv_tv_save_time_limit_marker;
        //update jam_marker
        int image_icon1=R.id.image_icon1;
        int image_icon2=R.id.image_icon2;
        int text_title=R.id.text_title;
        //update custom_marker_layout
        int mtnv_fl_dr_loc_prompt_bar=R.id.mtnv_fl_dr_loc_prompt_bar;
        int mtnv_tv_dr_loc_prompt_bar_icon=R.id.mtnv_tv_dr_loc_prompt_bar_icon;

        //traffic_light_bubble
        int mtnv_ll_bubble_bg=R.id.mtnv_ll_bubble_bg;
        int mtnv_tv_save_distance=R.id.mtnv_tv_save_distance;
        //suggest_bubble
        int mtnv_suggest_bubble_tag_first_line=R.id.mtnv_suggest_bubble_tag_first_line;
        int mtnv_suggest_bubble_tag_second_line=R.id.mtnv_suggest_bubble_tag_second_line;

        //update custom_map_marker_view
        int mtnv_ll_route_name_bubble_bg=R.id.mtnv_ll_route_name_bubble_bg;
        int mtnv_tv_route_name=R.id.mtnv_tv_route_name;
        int image_foreground =R.id.image_foreground;
        int image_background =R.id.image_background;
        int image_adaptation_background =R.id.image_adaptation_background;
        int image_countdown_text=R.id.image_countdown_text;

        /**
         * Generic names such as width_width, text and name are easy to declare in other layouts
         * too. Because the id is shared, findViewById has to run on the root that was just
         * inflated. A larger tree may hold another view with the same id, and the first one found
         * wins.
         */
        int width_width=R.id.width_width;
        int text=R.id.text;
        int name=R.id.name;

        int mtnv_tv_title=R.id.mtnv_tv_title;
        int mtnv_img_bg=R.id.mtnv_img_bg;




        //navi_fragment
        int mtnv_ll_custom_bottom_container=R.id.mtnv_ll_custom_bottom_container;
        int mtnv_fl_traffic_progress_bar=R.id.mtnv_fl_traffic_progress_bar;
        int mtnv_cl_cross=R.id.mtnv_cl_cross;
        int mtnv_fl_container_notice_bar= R.id.mtnv_fl_container_notice_bar;

        //notice_bar
        int mtnv_tv_message=R.id.mtnv_tv_message;
        int mtnv_tv_content=R.id.mtnv_tv_content;
        int mtnv_iv_left_icon=R.id.mtnv_iv_left_icon;
        int mtnv_iv_close=R.id.mtnv_iv_close;

        //strategy_bubble
        int mtnv_tv_strategy_button=R.id.mtnv_tv_strategy_button;

        // traffic_progress_bar
        int mtnv_v_traffic_bar=R.id.mtnv_v_traffic_bar;
        int mtnv_img_traffic_bar_icon=R.id.mtnv_img_traffic_bar_icon;


        //trash
        int mtnv_trash_container=R.id.mtnv_trash_container;

        //single_lane
        int view_single_light=R.id.view_single_light;
        int iv_single_image=R.id.iv_single_image;

        int mtnv_vector_cross_map_view=R.id.mtnv_vector_cross_map_view;
        /**
         * If this id belongs to a ViewStub, findViewById returns the stub only until inflate()
         * replaces it in the hierarchy. After that the id matches only if the inflated view keeps
         * or is given the same id.
         */
        int mtnv_cross_map_view_stub =R.id.mtnv_cross_map_view_stub;

        int mtnv_rl_info_panel=R.id.mtnv_rl_info_panel;
        int mtnv_ll_speed_view=R.id.mtnv_ll_speed_view;
        int mtnv_ll_guide_lane_root=R.id.mtnv_ll_guide_lane_root;
        int mtnv_ll_traffic_view=R.id.mtnv_ll_traffic_view;

        //broadcast
        int mtnv_ll_broad_cast_model=R.id.mtnv_ll_broad_cast_model;
        int mtnv_ll_broad_cast_model2=R.id.mtnv_ll_broad_cast_model2;

        //current
        int mtnv_tv_current_road=R.id.mtnv_tv_current_road;

        //refresh
        int mtnv_ll_refresh=R.id.mtnv_ll_refresh ;
        int mtnv_ll_overview=R.id.mtnv_ll_overview;

        //report
        int mtnv_ll_report=R.id.mtnv_ll_report;

        //parallel road
        int mtnv_ll_parallel_road=R.id.mtnv_ll_parallel_road;
        int mtnv_ll_elevated_road=R.id.mtnv_ll_elevated_road;
        int mtnv_ll_ride_direction=R.id.mtnv_ll_ride_direction;
        int mtnv_cl_info_eta_guide=R.id.mtnv_cl_info_eta_guide;
        int mtnv_ll_tag_time_to_end=R.id.mtnv_ll_tag_time_to_end;
        int mtnv_ll_tag_distance_to_end=R.id.mtnv_ll_tag_distance_to_end;
        int mtnv_tv_distance_to_end=R.id.mtnv_tv_distance_to_end;
        int mtnv_tv_distance_to_end_unit=R.id.mtnv_tv_distance_to_end_unit;
        int mtnv_tv_hour_to_end=R.id.mtnv_tv_hour_to_end;
        int mtnv_tv_hour_to_end_unit=R.id.mtnv_tv_hour_to_end_unit;
        int mtnv_tv_minutes_to_end=R.id.mtnv_tv_minutes_to_end;
        int mtnv_tv_minutes_to_end_unit=R.id.mtnv_tv_minutes_to_end_unit;
        int mtnv_tv_remaining_traffic_light_to_end=R.id.mtnv_tv_remaining_traffic_light_to_end;


        //update info drawer
        int mtnv_cl_info_drawer=R.id.mtnv_cl_info_drawer;
        int mtnv_img_drawer_direction_icon=R.id.mtnv_img_drawer_direction_icon;
        int mtnv_tv_drawer_prompt_info=R.id.mtnv_tv_drawer_prompt_info;
        int mtnv_tv_drawer_route_info=R.id.mtnv_tv_drawer_route_info;

        int mtnv_tv_quanlan_view=R.id.mtnv_tv_quanlan_view;

        int mtnv_tv_parallel_road_text=R.id.mtnv_tv_parallel_road_text;
        int mtnv_img_parallel_road_icon=R.id.mtnv_img_parallel_road_icon;

        int mtnv_tv_elevated_road_text=R.id.mtnv_tv_elevated_road_text;
        int mtnv_img_elevated_road_icon=R.id.mtnv_img_elevated_road_icon;

        int mtnv_img_ride_direction_icon=R.id.mtnv_img_ride_direction_icon;
        int mtnv_tv_ride_direction_text=R.id.mtnv_tv_ride_direction_text;


        int mtnv_tv_speed_value=R.id.mtnv_tv_speed_value;
        int mtnv_tv_speed_unit=R.id.mtnv_tv_speed_unit;

        int mtnv_fl_traffic_view=R.id.mtnv_fl_traffic_view;
        int mtnv_tv_traffic_title=R.id.mtnv_tv_traffic_title;
        int mtnv_img_traffic_view=R.id.mtnv_img_traffic_view;


        int mtnv_img_broad_cast_model_icon2=R.id.mtnv_img_broad_cast_model_icon2;
        int mtnv_tv_broad_cast_model_title2=R.id.mtnv_tv_broad_cast_model_title2;

        int mtnv_img_broad_cast_model_icon=R.id.mtnv_img_broad_cast_model_icon;
        int mtnv_tv_broad_cast_model_title=R.id.mtnv_tv_broad_cast_model_title;

        int mtnv_img_refresh=R.id.mtnv_img_refresh;
        int mtnv_tv_refresh=R.id.mtnv_tv_refresh;

        int top_navi_guide=R.id.top_navi_guide;

        /**
         * If this id is handed to FragmentTransaction.add or replace, a view with it must already
         * exist in the hosting view hierarchy when the transaction executes. Otherwise the
         * fragment manager throws IllegalArgumentException for the missing view.
         */
        int mtnv_fragment_container =R.id.mtnv_fragment_container;


    }



    /**
     * Layout ids for LayoutInflater.inflate. inflate(id, parent, false) builds the root's layout
     * params from parent without attaching it. inflate(id, null) has no parent to build them from,
     * so the width, height and margins declared on the layout root are dropped.
     */
    @Keep
    interface LayoutId {
        int mtnv_dialog_loading_error = R.layout.mtnv_dialog_loading_error;
        int mtnv_dialog_report_more_details = R.layout.mtnv_dialog_report_more_details;
        int mtnv_dialog_report_error_detail = R.layout.mtnv_dialog_report_error_detail;
        int mtnv_dialog_report_ugc_error = R.layout.mtnv_dialog_report_ugc_error;
        int mtnv_dialog_waypoint_confirm = R.layout.mtnv_dialog_waypoint_confirm;
        int mtnv_dialog_waypoint_delete_failed = R.layout.mtnv_dialog_waypoint_delete_failed;
        int mtnv_item_bottom_horizental_tv = R.layout.mtnv_item_bottom_horizental_tv;
        int mtnv_item_report_type_error = R.layout.mtnv_item_report_type_error;
        /**
         * If this layout is inflated in a fragment's onCreateView, pass attachToRoot as false. The
         * fragment manager attaches the returned view itself, and adding a view that already has a
         * parent throws IllegalStateException.
         */
        int mtnv_navi_fragment = R.layout.mtnv_navi_fragment;
        int mtnv_dialog_request_permission = R.layout.mtnv_dialog_request_permission;
        int mtnv_pic_dialog = R.layout.mtnv_pic_dialog;

        //update cross guide
        int mtnv_guide_navi_cross_layout = R.layout.mtnv_guide_navi_cross_layout;
        /**
         * Numbered variants are distinct layouts. Since view ids are shared across layouts, a
         * ViewId constant finds its view in whichever variant was inflated, provided that variant
         * declares it.
         */
        int mtnv_cross_guide_info = R.layout.mtnv_cross_guide_info;
        int mtnv_cross_guide_info1 = R.layout.mtnv_cross_guide_info1;
        int mtnv_cross_guide_info2 = R.layout.mtnv_cross_guide_info2;

        //update recommend route dialog
        int mtnv_dialog_recommend_layout=R.layout.mtnv_dialog_recommend_layout;

        //update instruction
        int mtnv_instruction_setting_panel= R.layout.mtnv_instruction_setting_panel;

        /**
         * Five separate top-info layouts, so each XML edit has to be made per file. A view added
         * to only one variant comes back null from findViewById when another variant is inflated.
         */
        int mtnv_instruction_top_info= R.layout.mtnv_instruction_top_info;
        int mtnv_instruction_top_info1= R.layout.mtnv_instruction_top_info1;
        int mtnv_instruction_top_info2= R.layout.mtnv_instruction_top_info2;
        int mtnv_instruction_top_info3= R.layout.mtnv_instruction_top_info3;
        int mtnv_instruction_top_info4= R.layout.mtnv_instruction_top_info4;
        int mtnv_instruction_widget_layout= R.layout.mtnv_instruction_widget_layout;


        //update custom_marker_layout
        int mtnv_layout_speed_limit_marker=R.layout.mtnv_layout_speed_limit_marker;

        //camera_single_marker
        int mtnv_layout_camera_single_marker_left=R.layout.mtnv_layout_camera_single_marker_left;
        int mtnv_layout_camera_single_marker_right=R.layout.mtnv_layout_camera_single_marker_right;

        //update custom_marker_layout
        int mtnv_layout_dr_loc_prompt_bar=R.layout.mtnv_layout_dr_loc_prompt_bar;
        //jam_marker
        int mtnv_layout_jam_marker_left=R.layout.mtnv_layout_jam_marker_left;
        int mtnv_layout_jam_marker_right=R.layout.mtnv_layout_jam_marker_right;

        int mtnv_layout_resroute_marker_left =R.layout.mtnv_layout_resroute_marker_left ;
        int mtnv_layout_resroute_marker_right =R.layout.mtnv_layout_resroute_marker_right ;

        //route_name_bubble_marker
        int mtnv_layout_route_name_bubble_marker_left=R.layout.mtnv_layout_route_name_bubble_marker_left;
        int mtnv_layout_route_name_bubble_marker_right=R.layout.mtnv_layout_route_name_bubble_marker_right;

        //light_bubble
        int mtnv_layout_traffic_light_bubble=R.layout.mtnv_layout_traffic_light_bubble;
        int mtnv_layout_traffic_light_bubble_name=R.layout.mtnv_layout_traffic_light_bubble_name;

        int mtnv_map_text_marker_icon=R.layout.mtnv_map_text_marker_icon;
        int mtnv_map_text_marker_title=R.layout.mtnv_map_text_marker_title;
        int mtnv_poi_marker_icon=R.layout.mtnv_poi_marker_icon;

        int mtnv_navigation_view=R.layout.mtnv_navigation_view;

        //update notice_bar
        int mtnv_notice_bar=R.layout.mtnv_notice_bar;
        //update strategy
        int mtnv_path_plan_strategy_item=R.layout.mtnv_path_plan_strategy_item;

        //update traffic_bar
        int mtnv_traffic_progress_bar=R.layout.mtnv_traffic_progress_bar;

        //trash_layout
        int mtnv_view_navi_float_trash=R.layout.mtnv_view_navi_float_trash;

        //single_lane
        int mtnv_view_single_lane=R.layout.mtnv_view_single_lane;


        //ugc
        int mtnv_item_select_picture=R.layout.mtnv_item_select_picture;
    }


}
