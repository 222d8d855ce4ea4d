/*
 * Holds a flat table of public static String keys, one per field, whose values repeat the field
 * name in lower case except in the two places noted below. No method here reads, builds or checks
 * these keys; other code reads the fields and passes the strings on wherever a name is needed.
 * Most fields are final, so their literals are compile-time constants that the compiler copies
 * into every class that reads them. The rest are plain statics that any code may reassign, and
 * every later reader then sees the value last stored. Nothing here verifies that a key refers to
 * anything that exists.
 */
package com.meituan.sankuai.navisdk_ui.utils;

/**
 * Fields are loosely grouped by name segment (prompt bar, traffic light, lane, marker, locate,
 * feedback, top info and others), but the overall order is not alphabetical and nothing depends on
 * it. Adding a key means adding a field. Two fields may share one value, as the red arrow pair
 * shows, so compare keys with equals rather than by field.
 */
public class BitMapConsants {
    /**
     * The twelve prompt bar keys, 001 through 012, are all non-final, so any of them can be
     * replaced at runtime. Code that stored a copy of the string earlier keeps the old value,
     * while code that reads the field each time picks up the new one.
     */
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_001 = "mtnv_dr_loc_prompt_bar_icon_001";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_002 = "mtnv_dr_loc_prompt_bar_icon_002";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_003 = "mtnv_dr_loc_prompt_bar_icon_003";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_004 = "mtnv_dr_loc_prompt_bar_icon_004";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_005 = "mtnv_dr_loc_prompt_bar_icon_005";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_006 = "mtnv_dr_loc_prompt_bar_icon_006";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_007 = "mtnv_dr_loc_prompt_bar_icon_007";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_008 = "mtnv_dr_loc_prompt_bar_icon_008";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_009 = "mtnv_dr_loc_prompt_bar_icon_009";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_010 = "mtnv_dr_loc_prompt_bar_icon_010";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_011 = "mtnv_dr_loc_prompt_bar_icon_011";
    public static String MTNV_DR_LOC_PROMPT_BAR_ICON_012 = "mtnv_dr_loc_prompt_bar_icon_012";
    /**
     * From here on, final fields are inlined into callers at compile time. Changing one of these
     * literals therefore takes effect in another class only after that class is recompiled, unlike
     * the non-final fields, which are read when the code runs.
     */
    public final static String MTNV_ICON_NAVI_FOLLOW_UP = "mtnv_icon_navi_follow_up";
    public final static String MTNV_ICON_NAVI_NORTH_TYPE = "mtnv_icon_navi_north_type";
    public final static String MTNV_ICON_NAVI_SENDER = "mtnv_icon_navi_sender";
    public final static String MTNV_ICON_ONBRIDGE = "mtnv_icon_onbridge";
    public final static String MTNV_ICON_OVERVIEW = "mtnv_icon_overview";
    public final static String MTNV_ICON_PANEL_LOADING = "mtnv_icon_panel_loading";
    public final static String MTNV_ICON_RECOMMEND = "mtnv_icon_recommend";
    public final static String MTNV_ICON_ROADCONDITION_CLOSE = "mtnv_icon_roadcondition_close";
    public final static String MTNV_ICON_ROADCONDITION_OPEN = "mtnv_icon_roadcondition_open";
    public final static String MTNV_ICON_SIDERD = "mtnv_icon_siderd";
    /**
     * The green light set declares an animated arrow, a plain arrow, background, foreground and
     * ring. The red set below declares the same five kinds plus a turn-around arrow. The yellow
     * set declares a plain arrow, background, foreground and ring, but no animated arrow key.
     */
    public final static String MTNV_ICON_TRAFFIC_GREEN_ANIM_ARRAW = "mtnv_icon_traffic_green_anim_arraw";
    public final static String MTNV_ICON_TRAFFIC_GREEN_ARRAW = "mtnv_icon_traffic_green_arraw";
    public final static String MTNV_ICON_TRAFFIC_GREEN_LIGHT_BACKGROUND = "mtnv_icon_traffic_green_light_background";
    public final static String MTNV_ICON_TRAFFIC_GREEN_LIGHT_FOREGROUND = "mtnv_icon_traffic_green_light_foreground";
    public final static String MTNV_ICON_TRAFFIC_GREEN_RING = "mtnv_icon_traffic_green_ring";
    /**
     * Holds exactly the same string as MTNV_ICON_TRAFFIC_RED_ARRAW on the next line, and this copy
     * is final. If the non-final field is reassigned, this one still yields
     * "mtnv_icon_traffic_red_arraw", so the two can diverge at runtime. This is one of the two
     * fields whose value is not its own name in lower case.
     */
    public final static String MTNV_ICON_TRAFFIC_RED_ARRAW_FIXED = "mtnv_icon_traffic_red_arraw";
    /**
     * Non-final, unlike its neighbours in the red set, so this is the one red arrow key that can
     * be swapped at runtime while MTNV_ICON_TRAFFIC_RED_ARRAW_FIXED keeps the literal.
     */
    public static String MTNV_ICON_TRAFFIC_RED_ARRAW = "mtnv_icon_traffic_red_arraw";
    public final static String MTNV_ICON_TRAFFIC_RED_ANIM_ARRAW = "mtnv_icon_traffic_red_anim_arraw";
    public final static String MTNV_ICON_TRAFFIC_RED_LIGHT_BACKGROUND = "mtnv_icon_traffic_red_light_background";
    public final static String MTNV_ICON_TRAFFIC_RED_LIGHT_FOREGROUND = "mtnv_icon_traffic_red_light_foreground";
    public final static String MTNV_ICON_TRAFFIC_RED_RING = "mtnv_icon_traffic_red_ring";
    /**
     * Of the three turn-around arrows, the red one is final, while the yellow and green keys that
     * follow are non-final and can be reassigned.
     */
    public final static String MTNV_ICON_TRAFFIC_TURN_AROUND_RED_ARRAW = "mtnv_icon_traffic_turn_around_red_arraw";
    public static String MTNV_ICON_TRAFFIC_TURN_AROUND_YELLOW_ARRAW = "mtnv_icon_traffic_turn_around_yellow_arraw";
    public static String MTNV_ICON_TRAFFIC_TURN_AROUND_GREEN_ARRAW = "mtnv_icon_traffic_turn_around_green_arraw";
    /**
     * The field name is spelled ARAW but the value ends in "arraw", matching the green and red
     * arrow keys. Lookups use the value, so it is this string that must stay consistent with the
     * other colours. This is the second field whose value differs from its lower-cased name.
     */
    public static String MTNV_ICON_TRAFFIC_YELLOW_ARAW = "mtnv_icon_traffic_yellow_arraw";
    public static String MTNV_ICON_TRAFFIC_YELLOW_LIGHT_BACKGROUND = "mtnv_icon_traffic_yellow_light_background";
    public static String MTNV_ICON_TRAFFIC_YELLOW_LIGHT_FOREGROUND = "mtnv_icon_traffic_yellow_light_foreground";
    public static String MTNV_ICON_TRAFFIC_YELLOW_RING = "mtnv_icon_traffic_yellow_ring";
    /**
     * The three smaller ring keys cover green, red and yellow, and all three are non-final. No
     * matching arrow, background or foreground keys are declared for this smaller set.
     */
    public static String MTNV_ICON_SUB_TRAFFIC_GREEN_RING = "mtnv_icon_sub_traffic_green_ring";
    public static String MTNV_ICON_SUB_TRAFFIC_RED_RING = "mtnv_icon_sub_traffic_red_ring";
    public static String MTNV_ICON_SUB_TRAFFIC_YELLOW_RING = "mtnv_icon_sub_traffic_yellow_ring";
    public final static String MTNV_ICON_UNDERBRIDGE = "mtnv_icon_underbridge";
    public final static String MTNV_INSTRUCTION_TOP_ETA_GUIDE_TRAFFIC_LIGHT_ICON = "mtnv_instruction_top_eta_guide_traffic_light_icon";
    /**
     * The jam marker background comes in four corner variants: lower left, lower right, upper left
     * and upper right. The resroute marker keys further down use the same four corners, while the
     * route name marker declares only the two upper ones.
     */
    public final static String MTNV_JAM_MARKER_BG_LOWER_LEFT = "mtnv_jam_marker_bg_lower_left";
    public final static String MTNV_JAM_MARKER_BG_LOWER_RIGHT = "mtnv_jam_marker_bg_lower_right";
    public final static String MTNV_JAM_MARKER_BG_UPPER_LEFT = "mtnv_jam_marker_bg_upper_left";
    public final static String MTNV_JAM_MARKER_BG_UPPER_RIGHT = "mtnv_jam_marker_bg_upper_right";
    /**
     * Background lane keys form three numbered groups. Group 1 runs from 0 to 10 (11 keys), group
     * 2 from 20 to 28 (9 keys) and group 3 from 40 to 46 (7 keys), so the number after the group
     * never repeats across groups.
     */
    public final static String MTNV_LANE_BG_1_0 = "mtnv_lane_bg_1_0";
    public final static String MTNV_LANE_BG_1_1 = "mtnv_lane_bg_1_1";
    /**
     * Declared between 1_1 and 1_2 in string order, not numeric order. Nothing depends on
     * declaration order. A key assembled as "mtnv_lane_bg_" + 1 + "_" + 10 gives
     * "mtnv_lane_bg_1_10", which equals this field's value.
     */
    public final static String MTNV_LANE_BG_1_10 = "mtnv_lane_bg_1_10";
    public final static String MTNV_LANE_BG_1_2 = "mtnv_lane_bg_1_2";
    public final static String MTNV_LANE_BG_1_3 = "mtnv_lane_bg_1_3";
    public final static String MTNV_LANE_BG_1_4 = "mtnv_lane_bg_1_4";
    public final static String MTNV_LANE_BG_1_5 = "mtnv_lane_bg_1_5";
    public final static String MTNV_LANE_BG_1_6 = "mtnv_lane_bg_1_6";
    public final static String MTNV_LANE_BG_1_7 = "mtnv_lane_bg_1_7";
    public final static String MTNV_LANE_BG_1_8 = "mtnv_lane_bg_1_8";
    public final static String MTNV_LANE_BG_1_9 = "mtnv_lane_bg_1_9";
    /**
     * The group 2 background numbers start at 20 rather than continuing from group 1's last value
     * of 10. A caller deriving keys arithmetically must use these exact numbers, because a key
     * such as "mtnv_lane_bg_2_11" matches no field here.
     */
    public final static String MTNV_LANE_BG_2_20 = "mtnv_lane_bg_2_20";
    public final static String MTNV_LANE_BG_2_21 = "mtnv_lane_bg_2_21";
    public final static String MTNV_LANE_BG_2_22 = "mtnv_lane_bg_2_22";
    public final static String MTNV_LANE_BG_2_23 = "mtnv_lane_bg_2_23";
    public final static String MTNV_LANE_BG_2_24 = "mtnv_lane_bg_2_24";
    public final static String MTNV_LANE_BG_2_25 = "mtnv_lane_bg_2_25";
    public final static String MTNV_LANE_BG_2_26 = "mtnv_lane_bg_2_26";
    public final static String MTNV_LANE_BG_2_27 = "mtnv_lane_bg_2_27";
    public final static String MTNV_LANE_BG_2_28 = "mtnv_lane_bg_2_28";
    public final static String MTNV_LANE_BG_3_40 = "mtnv_lane_bg_3_40";
    public final static String MTNV_LANE_BG_3_41 = "mtnv_lane_bg_3_41";
    public final static String MTNV_LANE_BG_3_42 = "mtnv_lane_bg_3_42";
    public final static String MTNV_LANE_BG_3_43 = "mtnv_lane_bg_3_43";
    public final static String MTNV_LANE_BG_3_44 = "mtnv_lane_bg_3_44";
    public final static String MTNV_LANE_BG_3_45 = "mtnv_lane_bg_3_45";
    public final static String MTNV_LANE_BG_3_46 = "mtnv_lane_bg_3_46";
    /**
     * The foreground group 1 starts at 1_1. Although a background key exists for 1_0, this class
     * declares no foreground key for 1_0, so looking one up by analogy with the background names
     * finds no field here.
     */
    public final static String MTNV_LANE_FG_1_1 = "mtnv_lane_fg_1_1";
    public final static String MTNV_LANE_FG_1_10 = "mtnv_lane_fg_1_10";
    public final static String MTNV_LANE_FG_1_2 = "mtnv_lane_fg_1_2";
    public final static String MTNV_LANE_FG_1_3 = "mtnv_lane_fg_1_3";
    public final static String MTNV_LANE_FG_1_4 = "mtnv_lane_fg_1_4";
    public final static String MTNV_LANE_FG_1_5 = "mtnv_lane_fg_1_5";
    /**
     * Number 6 in foreground group 1 is declared only in six suffixed forms, _1 to _6, with no
     * unsuffixed "mtnv_lane_fg_1_6". Every other group 1 foreground number has a single key.
     */
    public final static String MTNV_LANE_FG_1_6_1 = "mtnv_lane_fg_1_6_1";
    public final static String MTNV_LANE_FG_1_6_2 = "mtnv_lane_fg_1_6_2";
    public final static String MTNV_LANE_FG_1_6_3 = "mtnv_lane_fg_1_6_3";
    public final static String MTNV_LANE_FG_1_6_4 = "mtnv_lane_fg_1_6_4";
    public final static String MTNV_LANE_FG_1_6_5 = "mtnv_lane_fg_1_6_5";
    public final static String MTNV_LANE_FG_1_6_6 = "mtnv_lane_fg_1_6_6";
    public final static String MTNV_LANE_FG_1_7 = "mtnv_lane_fg_1_7";
    public final static String MTNV_LANE_FG_1_8 = "mtnv_lane_fg_1_8";
    public final static String MTNV_LANE_FG_1_9 = "mtnv_lane_fg_1_9";
    /**
     * In foreground group 2, each number from 20 to 28 has exactly two keys, suffixed _1 and _2,
     * which gives 18 fields. Group 3 below gives each number from 40 to 46 three keys, _1 to _3,
     * which gives 21 fields. For example, 2_20 yields "mtnv_lane_fg_2_20_1" and
     * "mtnv_lane_fg_2_20_2".
     */
    public final static String MTNV_LANE_FG_2_20_1 = "mtnv_lane_fg_2_20_1";
    public final static String MTNV_LANE_FG_2_20_2 = "mtnv_lane_fg_2_20_2";
    public final static String MTNV_LANE_FG_2_21_1 = "mtnv_lane_fg_2_21_1";
    public final static String MTNV_LANE_FG_2_21_2 = "mtnv_lane_fg_2_21_2";
    public final static String MTNV_LANE_FG_2_22_1 = "mtnv_lane_fg_2_22_1";
    public final static String MTNV_LANE_FG_2_22_2 = "mtnv_lane_fg_2_22_2";
    public final static String MTNV_LANE_FG_2_23_1 = "mtnv_lane_fg_2_23_1";
    public final static String MTNV_LANE_FG_2_23_2 = "mtnv_lane_fg_2_23_2";
    public final static String MTNV_LANE_FG_2_24_1 = "mtnv_lane_fg_2_24_1";
    public final static String MTNV_LANE_FG_2_24_2 = "mtnv_lane_fg_2_24_2";
    public final static String MTNV_LANE_FG_2_25_1 = "mtnv_lane_fg_2_25_1";
    public final static String MTNV_LANE_FG_2_25_2 = "mtnv_lane_fg_2_25_2";
    public final static String MTNV_LANE_FG_2_26_1 = "mtnv_lane_fg_2_26_1";
    public final static String MTNV_LANE_FG_2_26_2 = "mtnv_lane_fg_2_26_2";
    public final static String MTNV_LANE_FG_2_27_1 = "mtnv_lane_fg_2_27_1";
    public final static String MTNV_LANE_FG_2_27_2 = "mtnv_lane_fg_2_27_2";
    public final static String MTNV_LANE_FG_2_28_1 = "mtnv_lane_fg_2_28_1";
    public final static String MTNV_LANE_FG_2_28_2 = "mtnv_lane_fg_2_28_2";
    /**
     * Group 3 foreground keys follow the pattern "mtnv_lane_fg_3_" + number + "_" + suffix, with
     * the number from 40 to 46 and the suffix from 1 to 3. For example, 43 and 2 give
     * "mtnv_lane_fg_3_43_2".
     */
    public final static String MTNV_LANE_FG_3_40_1 = "mtnv_lane_fg_3_40_1";
    public final static String MTNV_LANE_FG_3_40_2 = "mtnv_lane_fg_3_40_2";
    public final static String MTNV_LANE_FG_3_40_3 = "mtnv_lane_fg_3_40_3";
    public final static String MTNV_LANE_FG_3_41_1 = "mtnv_lane_fg_3_41_1";
    public final static String MTNV_LANE_FG_3_41_2 = "mtnv_lane_fg_3_41_2";
    public final static String MTNV_LANE_FG_3_41_3 = "mtnv_lane_fg_3_41_3";
    public final static String MTNV_LANE_FG_3_42_1 = "mtnv_lane_fg_3_42_1";
    public final static String MTNV_LANE_FG_3_42_2 = "mtnv_lane_fg_3_42_2";
    public final static String MTNV_LANE_FG_3_42_3 = "mtnv_lane_fg_3_42_3";
    public final static String MTNV_LANE_FG_3_43_1 = "mtnv_lane_fg_3_43_1";
    public final static String MTNV_LANE_FG_3_43_2 = "mtnv_lane_fg_3_43_2";
    public final static String MTNV_LANE_FG_3_43_3 = "mtnv_lane_fg_3_43_3";
    public final static String MTNV_LANE_FG_3_44_1 = "mtnv_lane_fg_3_44_1";
    public final static String MTNV_LANE_FG_3_44_2 = "mtnv_lane_fg_3_44_2";
    public final static String MTNV_LANE_FG_3_44_3 = "mtnv_lane_fg_3_44_3";
    public final static String MTNV_LANE_FG_3_45_1 = "mtnv_lane_fg_3_45_1";
    public final static String MTNV_LANE_FG_3_45_2 = "mtnv_lane_fg_3_45_2";
    public final static String MTNV_LANE_FG_3_45_3 = "mtnv_lane_fg_3_45_3";
    public final static String MTNV_LANE_FG_3_46_1 = "mtnv_lane_fg_3_46_1";
    public final static String MTNV_LANE_FG_3_46_2 = "mtnv_lane_fg_3_46_2";
    public final static String MTNV_LANE_FG_3_46_3 = "mtnv_lane_fg_3_46_3";
    /**
     * Three separate locate marker keys, for bind point, gps and mt. Each is an independent
     * string, and none is derived from another.
     */
    public final static String MTNV_LOCATE_MARKER_BIND_POINT = "mtnv_locate_marker_bind_point";
    public final static String MTNV_LOCATE_MARKER_GPS = "mtnv_locate_marker_gps";
    public final static String MTNV_LOCATE_MARKER_MT = "mtnv_locate_marker_mt";
    public final static String MTNV_MAP_ICON_MARKER_FERRY = "mtnv_map_icon_marker_ferry";
    public final static String MTNV_MAP_ICON_MARKER_FLYOVER = "mtnv_map_icon_marker_flyover";
    public final static String MTNV_MAP_ICON_MARKER_JAM = "mtnv_map_icon_marker_jam";
    public final static String MTNV_MAP_ICON_MARKER_RETROGRADE = "mtnv_map_icon_marker_retrograde";
    public final static String MTNV_MAP_ICON_MARKER_STEP = "mtnv_map_icon_marker_step";
    public final static String MTNV_MAP_ICON_MARKER_TUNNEL_PASS = "mtnv_map_icon_marker_tunnel_pass";
    public final static String MTNV_MAP_ICON_MARKER_UNDERPASS = "mtnv_map_icon_marker_underpass";
    public final static String MTNV_MAP_ICON_MARKER_WALK_SEGMENT = "mtnv_map_icon_marker_walk_segment";
    public final static String MTNV_MAP_ICON_MARKER_RIDING_SEGMENT = "mtnv_map_icon_marker_riding_segment";
    /**
     * Camera marker backgrounds come in bubble and small forms. The forbid variants are spelled
     * "forbid" in the small key and "forbit" in the bubble key, so each value must be used exactly
     * as written. The normal, bus, people and traffic icons each have a regular key and a small
     * key.
     */
    public final static String MTNV_MARKER_CAMERA_BG_BUBBLE = "mtnv_marker_camera_bg_bubble";
    public final static String MTNV_MARKER_CAMERA_BG_FORBID_SMALL = "mtnv_marker_camera_bg_forbid_small";
    public final static String MTNV_MARKER_CAMERA_BG_FORBIT_BUBBLE = "mtnv_marker_camera_bg_forbit_bubble";
    public final static String MTNV_MARKER_CAMERA_BG_SMALL = "mtnv_marker_camera_bg_small";
    public final static String MTNV_MARKER_CAMERA_BUS_ICON = "mtnv_marker_camera_bus_icon";
    public final static String MTNV_MARKER_CAMERA_BUS_SMALL_ICON = "mtnv_marker_camera_bus_small_icon";
    public final static String MTNV_MARKER_CAMERA_LEFT = "mtnv_marker_camera_left";
    public final static String MTNV_MARKER_CAMERA_NORMAL_ICON = "mtnv_marker_camera_normal_icon";
    public final static String MTNV_MARKER_CAMERA_NORMAL_SMALL_ICON = "mtnv_marker_camera_normal_small_icon";
    public final static String MTNV_MARKER_CAMERA_PEOPLE_ICON = "mtnv_marker_camera_people_icon";
    public final static String MTNV_MARKER_CAMERA_PEOPLE_SMALL_ICON = "mtnv_marker_camera_people_small_icon";
    public final static String MTNV_MARKER_CAMERA_RIGHT = "mtnv_marker_camera_right";
    public final static String MTNV_MARKER_CAMERA_TRAFFIC_ICON = "mtnv_marker_camera_traffic_icon";
    public final static String MTNV_MARKER_CAMERA_TRAFFIC_SMALL_ICON = "mtnv_marker_camera_traffic_small_icon";
    /**
     * A traffic light bubble is declared for the left and right sides only, much like the left and
     * right camera marker keys above.
     */
    public final static String MTNV_MARKER_TRAFFIC_LIGHT_BUBBLE_LEFT = "mtnv_marker_traffic_light_bubble_left";
    public final static String MTNV_MARKER_TRAFFIC_LIGHT_BUBBLE_RIGHT = "mtnv_marker_traffic_light_bubble_right";
    public final static String MTNV_MNAV_ICON_REFRESH = "mtnv_mnav_icon_refresh";
    /**
     * The selected checkbox value contains "mnav" while the unselected one contains "manv".
     * Swapping "selected" for "unselected" in one string therefore does not produce the other key.
     * Both fields are non-final.
     */
    public static String MTNV_MNAV_CHECKBOX_REPORT_SELECTED = "mtnv_mnav_checkbox_report_selected";
    public static String MTNV_MANV_CHECKBOX_REPORT_UNSELECTED = "mtnv_manv_checkbox_report_unselected";
    /**
     * Ten loop panel keys: arrive, straight, turn left and turn right, plus around, front and rear
     * for each of left and right. Each is its own literal, and none is built from the others.
     */
    public final static String MTNV_MNAV_PANEL_LOOP_ARRIVE = "mtnv_mnav_panel_loop_arrive";
    public final static String MTNV_MNAV_PANEL_LOOP_LEFT_AROUND = "mtnv_mnav_panel_loop_left_around";
    public final static String MTNV_MNAV_PANEL_LOOP_LEFT_FRONT = "mtnv_mnav_panel_loop_left_front";
    public final static String MTNV_MNAV_PANEL_LOOP_LEFT_REAR = "mtnv_mnav_panel_loop_left_rear";
    public final static String MTNV_MNAV_PANEL_LOOP_RIGHT_AROUND = "mtnv_mnav_panel_loop_right_around";
    public final static String MTNV_MNAV_PANEL_LOOP_RIGHT_FRONT = "mtnv_mnav_panel_loop_right_front";
    public final static String MTNV_MNAV_PANEL_LOOP_RIGHT_REAR = "mtnv_mnav_panel_loop_right_rear";
    public final static String MTNV_MNAV_PANEL_LOOP_STRAIGHT = "mtnv_mnav_panel_loop_straight";
    public final static String MTNV_MNAV_PANEL_LOOP_TURN_LEFT = "mtnv_mnav_panel_loop_turn_left";
    public final static String MTNV_MNAV_PANEL_LOOP_TURN_RIGHT = "mtnv_mnav_panel_loop_turn_right";
    /**
     * The segment "mnva" in this value differs from the "mnav" used by the panel and refresh keys.
     * Use the string as it stands.
     */
    public final static String MTNV_MNVA_SUMMARY_BACK = "mtnv_mnva_summary_back";
    public final static String MTNV_MT_DRIVING_LOC = "mtnv_mt_driving_loc";
    public final static String MTNV_MT_DRIVING_LOC_GRAY = "mtnv_mt_driving_loc_gray";
    /**
     * Directional location keys come in a driving set and a ride set. In both sets north has no
     * "_black" suffix while east, "sorth" and west do. So a name built as direction + "_black"
     * exists here for every direction except north.
     */
    public final static String MTNV_MT_LOC_EAST_BLACK = "mtnv_mt_loc_east_black";
    public final static String MTNV_MT_LOC_NORTH = "mtnv_mt_loc_north";
    public final static String MTNV_MT_LOC_RIDE_EAST_BLACK = "mtnv_mt_loc_ride_east_black";
    public final static String MTNV_MT_LOC_RIDE_NORTH = "mtnv_mt_loc_ride_north";
    public final static String MTNV_MT_LOC_RIDE_SORTH_BLACK = "mtnv_mt_loc_ride_sorth_black";
    public final static String MTNV_MT_LOC_RIDE_WEST_BLACK = "mtnv_mt_loc_ride_west_black";
    /**
     * Three signal keys: dr_blue, strong and weak. The last segment selects the variant, and no
     * other signal key is declared.
     */
    public final static String MTNV_MT_LOC_SIGNAL_DR_BLUE = "mtnv_mt_loc_signal_dr_blue";
    public final static String MTNV_MT_LOC_SIGNAL_STRONG = "mtnv_mt_loc_signal_strong";
    public final static String MTNV_MT_LOC_SIGNAL_WEAK = "mtnv_mt_loc_signal_weak";
    public final static String MTNV_MT_LOC_SORTH_BLACK = "mtnv_mt_loc_sorth_black";
    public final static String MTNV_MT_LOC_WEST_BLACK = "mtnv_mt_loc_west_black";
    public final static String MTNV_MT_OVERVIEW_LOC = "mtnv_mt_overview_loc";
    public final static String MTNV_MT_RIDE_LOC = "mtnv_mt_ride_loc";
    public final static String MTNV_MT_RIDE_LOC_GRAY = "mtnv_mt_ride_loc_gray";
    public final static String MTNV_MT_SUMMARY_BACKGROUND = "mtnv_mt_summary_background";
    public final static String MTNV_MT_SUMMARY_LOC = "mtnv_mt_summary_loc";
    public final static String MTNV_NAV_DEFAULT_LOCATION = "mtnv_nav_default_location";
    /**
     * End, route start, route end and way point keys exist separately under the "navi" and "plan"
     * segments, and way points also have selected and unselected forms. These are distinct
     * strings, so code that uses one does not pick up the others.
     */
    public final static String MTNV_NAVI_END_POINT = "mtnv_navi_end_point";
    public final static String MTNV_NAVI_EXIT = "mtnv_navi_exit";
    public final static String MTNV_NAVI_EXIT_FORBID = "mtnv_navi_exit_forbid";
    public final static String MTNV_NAVI_INFO_TRAFFIC_LIGHT = "mtnv_navi_info_traffic_light";
    public final static String MTNV_NAVI_POI_END_TEXT = "mtnv_navi_poi_end_text";
    public final static String MTNV_NAVI_ROUTE_END = "mtnv_navi_route_end";
    public final static String MTNV_NAVI_ROUTE_START = "mtnv_navi_route_start";
    public final static String MTNV_NAVI_ROUTE_WAY_POINT = "mtnv_navi_route_way_point";
    public final static String MTNV_NAVI_SELECTED_WAY_POINT = "mtnv_navi_selected_way_point";
    public final static String MTNV_NAVI_UNSELECTED_WAY_POINT = "mtnv_navi_unselected_way_point";
    /**
     * The spellings differ on purpose in the values: "noticebar" in close and success,
     * "notice_bar" in good. Each must be used exactly as written.
     */
    public final static String MTNV_NOTICEBAR_CLOSE = "mtnv_noticebar_close";
    public final static String MTNV_NOTICEBAR_SUCCESS = "mtnv_noticebar_success";
    public final static String MTNV_NOTICE_BAR_GOOD = "mtnv_notice_bar_good";
    public final static String MTNV_PLAN_END_POINT = "mtnv_plan_end_point";
    public final static String MTNV_PLAN_START_POINT = "mtnv_plan_start_point";
    public final static String MTNV_PLAN_WAY_POINT = "mtnv_plan_way_point";
    public final static String MTNV_BUBBLES_TRAFFIC_LIGHT = "mtnv_bubbles_traffic_light";
    /**
     * The return dialog key has a "_night" counterpart but the close key does not. A caller that
     * appends "_night" to "mtnv_dialog_close" gets a string that matches no field here.
     */
    public final static String MTNV_DIALOG_CLOSE = "mtnv_dialog_close";
    public final static String MTNV_DIALOG_RETURN = "mtnv_dialog_return";
    public final static String MTNV_DIALOG_RETURN_NIGHT = "mtnv_dialog_return_night";
    /**
     * Day feedback keys are mostly final, while their "_night" counterparts further down are
     * non-final. Among the feedback keys, traffic and delete_pic have no "_night" field in this
     * class, whereas add_pic, cross, location, yaw, more, detour, nowhere, end, report and path
     * each have one.
     */
    public final static String MTNV_FEEDBACK_DETOUR = "mtnv_feedback_detour";
    public final static String MTNV_FEEDBACK_END = "mtnv_feedback_end";
    public final static String MTNV_FEEDBACK_MORE = "mtnv_feedback_more";
    public final static String MTNV_FEEDBACK_NOWHERE = "mtnv_feedback_nowhere";
    public final static String MTNV_FEEDBACK_PATH = "mtnv_feedback_path";
    public final static String MTNV_FEEDBACK_REPORT = "mtnv_feedback_report";
    public final static String MTNV_FEEDBACK_TRAFFIC = "mtnv_feedback_traffic";
    public final static String MTNV_FEEDBACK_ADD_PIC = "mtnv_feedback_add_pic";
    /**
     * Cross and its night form are both non-final, unlike add_pic and its night form next to them,
     * which are final.
     */
    public static String MTNV_FEEDBACK_CROSS = "mtnv_feedback_cross";
    public final static String MTNV_FEEDBACK_ADD_PIC_NIGHT = "mtnv_feedback_add_pic_night";
    public static String MTNV_FEEDBACK_CROSS_NIGHT = "mtnv_feedback_cross_night";
    public final static String MTNV_FEEDBACK_DELETE_PIC = "mtnv_feedback_delete_pic";
    /**
     * The location and yaw keys are non-final in both their day and night forms, so all four can
     * be reassigned.
     */
    public static String MTNV_FEEDBACK_LOCATION = "mtnv_feedback_location";
    public static String MTNV_FEEDBACK_LOCATION_NIGHT = "mtnv_feedback_location_night";
    public static String MTNV_FEEDBACK_YAW = "mtnv_feedback_yaw";
    public static String MTNV_FEEDBACK_YAW_NIGHT = "mtnv_feedback_yaw_night";
    public static String MTNV_FEEDBACK_MORE_NIGHT = "mtnv_feedback_more_night";
    public static String MTNV_FEEDBACK_DETOUR_NIGHT = "mtnv_feedback_detour_night";
    public static String MTNV_FEEDBACK_NOWHERE_NIGHT = "mtnv_feedback_nowhere_night";
    public static String MTNV_FEEDBACK_END_NIGHT = "mtnv_feedback_end_night";
    public static String MTNV_FEEDBACK_REPORT_NIGHT = "mtnv_feedback_report_night";
    public static String MTNV_FEEDBACK_PATH_NIGHT = "mtnv_feedback_path_night";
    /**
     * Broadcast, car mark, close, collapse, direction line and similar icon keys are final,
     * independent literals.
     */
    public final static String MTNV_ICON_BROADCAST_DETAIL = "mtnv_icon_broadcast_detail";
    public final static String MTNV_ICON_BROADCAST_MUTE = "mtnv_icon_broadcast_mute";
    public final static String MTNV_ICON_CARMARK_SMALL = "mtnv_icon_carmark_small";
    public final static String MTNV_ICON_CLOSE = "mtnv_icon_close";
    public final static String MTNV_ICON_COLLAPSE = "mtnv_icon_collapse";
    public final static String MTNV_ICON_DIRECTION_LINE = "mtnv_icon_direction_line";
    public final static String MTNV_ICON_ERROR_LOADING = "mtnv_icon_error_loading";
    public final static String MTNV_ICON_LOCATION_ROUTE_DIRECTION_DOT = "mtnv_icon_location_route_direction_dot";
    public final static String MTNV_ICON_MAINRD = "mtnv_icon_mainrd";
    public final static String MTNV_ICON_MARKER_SUMMARY_ENDPOINT = "mtnv_icon_marker_summary_endpoint";
    public final static String MTNV_ICON_MARKER_SUMMARY_STARTPOINT = "mtnv_icon_marker_summary_startpoint";
    /**
     * The dotted route key and its "_bg" companion are both non-final, so a runtime change to one
     * does not change the other.
     */
    public static String MTNV_DOTTED_ROUTE = "mtnv_dotted_route";
    public static String MTNV_DOTTED_ROUTE_BG = "mtnv_dotted_route_bg";
    public final static String MTNV_ICON_NAVI_FRONT_UP = "mtnv_icon_navi_front_up";
    /**
     * Both destination guidance keys are non-final. The left variant adds "_left" before "_ic"
     * rather than after it.
     */
    public static String MTNV_ICON_DEST_GUIDANCE_IC = "mtnv_icon_dest_guidance_ic";
    public static String MTNV_ICON_DEST_GUIDANCE_LEFT_IC = "mtnv_icon_dest_guidance_left_ic";
    public final static String MTNV_TOPINFO_RIDE_STEP = "mtnv_topinfo_ride_step";
    public final static String MTNV_TOPINFO_RIDE_UNDERPASS = "mtnv_topinfo_ride_underpass";
    /**
     * RIGHT, RRGHT and RTURN are three separate keys, and STRAIGHT and STRAIGHT2 are two more.
     * Each maps to its own literal, so picking one never resolves to another.
     */
    public final static String MTNV_TOPINFO_RIGHT = "mtnv_topinfo_right";
    public final static String MTNV_TOPINFO_RRGHT = "mtnv_topinfo_rrght";
    public final static String MTNV_TOPINFO_RTURN = "mtnv_topinfo_rturn";
    public final static String MTNV_TOPINFO_STRAIGHT = "mtnv_topinfo_straight";
    public final static String MTNV_TOPINFO_STRAIGHT2 = "mtnv_topinfo_straight2";
    public final static String MTNV_TOPINFO_STRAIGHT_LEFT = "mtnv_topinfo_straight_left";
    public final static String MTNV_TOPINFO_STRAIGHT_RIGHT = "mtnv_topinfo_straight_right";
    public final static String MTNV_TOPINFO_TOLL = "mtnv_topinfo_toll";
    public final static String MTNV_TOPINFO_TUNNEL = "mtnv_topinfo_tunnel";
    public final static String MTNV_TOPINFO_WAYPOINT = "mtnv_topinfo_waypoint";
    /**
     * Report error and report success are final, independent keys.
     */
    public final static String MTNV_REPORT_ERROR = "mtnv_report_error";
    public final static String MTNV_REPORT_SUCCESS = "mtnv_report_success";
    /**
     * The resroute marker uses the same four corner variants as the jam marker backgrounds above,
     * under its own "resroute" segment.
     */
    public final static String MTNV_RESROUTE_MARKER_BG_LOWER_LEFT = "mtnv_resroute_marker_bg_lower_left";
    public final static String MTNV_RESROUTE_MARKER_BG_LOWER_RIGHT = "mtnv_resroute_marker_bg_lower_right";
    public final static String MTNV_RESROUTE_MARKER_BG_UPPER_LEFT = "mtnv_resroute_marker_bg_upper_left";
    public final static String MTNV_RESROUTE_MARKER_BG_UPPER_RIGHT = "mtnv_resroute_marker_bg_upper_right";
    public final static String MTNV_RIDE_ICON_DIRECTION_LINE = "mtnv_ride_icon_direction_line";
    public final static String MTNV_ROUTE_ARROW = "mtnv_route_arrow";
    public final static String MTNV_ROUTE_LOC = "mtnv_route_loc";
    public final static String MTNV_ROUTE_NAME_MARKER_BG_UPPER_LEFT = "mtnv_route_name_marker_bg_upper_left";
    public final static String MTNV_ROUTE_NAME_MARKER_BG_UPPER_RIGHT = "mtnv_route_name_marker_bg_upper_right";
    public final static String MTNV_ROUTE_TRAFFIC_LIGHT = "mtnv_route_traffic_light";
    public final static String MTNV_SUMMARY_ICON = "mtnv_summary_icon";
    /**
     * A second run of top info keys. Top info names are split between this run and the one
     * declared earlier, so when adding one, check both runs to avoid a duplicate value.
     */
    public final static String MTNV_TOPINFO_BLEFT = "mtnv_topinfo_bleft";
    public final static String MTNV_TOPINFO_BRIGHT = "mtnv_topinfo_bright";
    public final static String MTNV_TOPINFO_DENSITION = "mtnv_topinfo_densition";
    public final static String MTNV_TOPINFO_FERRY = "mtnv_topinfo_ferry";
    public final static String MTNV_TOPINFO_FORKS_LEFT = "mtnv_topinfo_forks_left";
    public final static String MTNV_TOPINFO_FORKS_RIGHT = "mtnv_topinfo_forks_right";
    public final static String MTNV_TOPINFO_INLOOP = "mtnv_topinfo_inloop";
    public final static String MTNV_TOPINFO_LEFT = "mtnv_topinfo_left";
    public final static String MTNV_TOPINFO_LLEFT = "mtnv_topinfo_lleft";
    public final static String MTNV_TOPINFO_LTURN = "mtnv_topinfo_lturn";
    public final static String MTNV_TOPINFO_OUTLOOP = "mtnv_topinfo_outloop";
    /**
     * The ride-specific top info keys are split across both runs: crosswalk and overpass here,
     * step and underpass earlier.
     */
    public final static String MTNV_TOPINFO_RIDE_CROSSWALK = "mtnv_topinfo_ride_crosswalk";
    public final static String MTNV_TOPINFO_RIDE_OVERPASS = "mtnv_topinfo_ride_overpass";
    /**
     * The last key is non-final, like the other reassignable fields scattered through the class.
     */
    public static String MTNV_REQUEST_PERMISSION_CLOSE = "mtnv_request_permission_close";

}
