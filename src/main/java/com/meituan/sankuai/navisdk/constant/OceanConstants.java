/*
 * Groups constant event code strings, the DITU_CODE series, with parameter key names and the int
 * values that go with those keys. The DITU_CODE names are only letters, so each string value is
 * what tells the codes apart. Several codes share a middle segment and differ only in their
 * suffix.
 */
package com.meituan.sankuai.navisdk.constant;

public class OceanConstants {


    /**
     * DITU_CODE_A shares its middle segment with DITU_CODE_AH; they differ only in the _mc and _mv
     * ending.
     */
    public static final String DITU_CODE_A = "b_ditu_9a3grjxs_mc";
    public static final String DITU_CODE_B = "b_ditu_k91sgfaa_mv";
    public static final String DITU_CODE_C = "b_ditu_1aexyiqz_mc";
    public static final String DITU_CODE_D = "b_ditu_4l71ifau_mc";
    public static final String DITU_CODE_E = "b_ditu_i5c9wxa4_mc";
    public static final String DITU_CODE_F = "b_ditu_ndzb7swi_mc";
    public static final String DITU_CODE_G = "b_ditu_f0gyusto_mc";
    public static final String DITU_CODE_H = "b_ditu_waq7qfsg_mv";
    public static final String DITU_CODE_I = "b_ditu_j0hzlby1_mc";
    public static final String DITU_CODE_J = "b_ditu_2srskutg_mc";
    public static final String DITU_CODE_K = "b_ditu_k463p4gd_mc";
    public static final String DITU_CODE_L = "b_ditu_vucm4asv_mc";
    public static final String DITU_CODE_M = "b_ditu_09wvko1o_mc";
    public static final String DITU_CODE_N = "b_ditu_ja2e3wvp_mv";
    public static final String DITU_CODE_O = "b_ditu_oa8t8l3v_mc";
    public static final String DITU_CODE_P = "b_ditu_q4x9s3gw_mc";
    public static final String DITU_CODE_Q = "b_ditu_3bm65647_mc";
    public static final String DITU_CODE_R = "b_ditu_1ve4witu_mc";
    public static final String DITU_CODE_S = "b_ditu_uil2l5ga_mv";
    public static final String DITU_CODE_T = "b_ditu_xxx_mc";
    //ocean cid Key
    public static final String OCEAN_CID = "ocean_cid";
    //导航方式
    public static final String NAVIGATION_MODE = "navigation_mode";
    //导航方式来源
    public static final String NAVI_SOURCE = "navi_source";
    //导航方式全览打开
    public static final String OVERVIEW_ON = "overview_on";
    /**
     * Values that go with the OVERVIEW_ON key: 1 when on and 0 when off.
     */
    public static final int OVERVIEW_ON_VALUE = 1;
    public static final int OVERVIEW_OFF_VALUE = 0;
    //切向地图自适应缩放打开
    public static final String AUTO_MAP_ZOOM_ON = "auto_map_zoom_on";
    /**
     * Values that go with AUTO_MAP_ZOOM_ON, using the same convention as OVERVIEW_ON: 1 for on and
     * 0 for off.
     */
    public static final int AUTO_MAP_ZOOM_ON_VALUE = 1;
    public static final int AUTO_MAP_ZOOM_OFF_VALUE = 0;
    //导航退出状态
    public static final String NAVI_EXIT = "navi_exit";
    /**
     * Values for the NAVI_EXIT key; only the numbers 0 and 1 are defined here, and neither is
     * given a named meaning.
     */
    public static final int NAVI_EXIT_VALUE_ZERO = 0;
    public static final int NAVI_EXIT_VALUE_ONE = 1;


    public static final String DITU_CODE_U = "b_ditu_u2f303u2_mv";
    public static final String DITU_CODE_V = "b_ditu_liapv4ct_mc";
    public static final String DITU_CODE_W = "b_ditu_16u4yk6q_mc";
    public static final String DITU_CODE_X = "b_ditu_x7vvyqv7_mc";
    public static final String DITU_CODE_Y = "b_ditu_q6kg97c1_mc";
    public static final String DITU_CODE_Z = "b_ditu_es5pykva_mc";
    public static final String DITU_CODE_AA = "b_ditu_h1m45y8z_mc";

    /**
     * AB and AC, AD and AE, and AF and AG each share one middle segment and differ only in ending
     * with _mv or _mc.
     */
    public static final String DITU_CODE_AB = "b_ditu_lv48xx58_mv";
    public static final String DITU_CODE_AC = "b_ditu_lv48xx58_mc";

    public static final String DITU_CODE_AD = "b_ditu_gv4w5gpa_mv";
    public static final String DITU_CODE_AE = "b_ditu_gv4w5gpa_mc";
    public static final String DITU_CODE_AF = "b_ditu_6oqi6nvz_mv";
    public static final String DITU_CODE_AG = "b_ditu_6oqi6nvz_mc";
    public static final String DITU_CODE_AH = "b_ditu_9a3grjxs_mv";

}
