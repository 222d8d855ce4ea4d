/*
 * Integer codes for guidance icons in the top info area: manoeuvre and route-feature icons from 0
 * to 35, and icons for special links from 200.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class TopInfoIcon {

    //guide point icon
    public final static int ICON_DEFAULT = 0;
    public final static int ICON_STRAIGHT = 1;
    public final static int ICON_LEFT = 2;
    public final static int ICON_RIGHT = 3;
    public final static int ICON_LLEFT = 4;
    public final static int ICON_RRGHT = 5;
    public final static int ICON_BLEFT = 6;
    public final static int ICON_BRIGHT = 7;
    public final static int ICON_LTURN = 8;  // Left U Turn
    public final static int ICON_RTURN = 9;//Right U Turn
    public final static int ICON_START = 10;
    public final static int ICON_END = 11;
    public final static int ICON_WAYPOINT = 12;
    public final static int ICON_SERVICE = 13;
    public final static int ICON_TOLL = 14;
    public final static int ICON_TUNNEL = 15;
    public final static int ICON_IN_LOOP = 16;
    public final static int ICON_OUT_LOOP = 17;
    public final static int ICON_FERRY = 18;
    public final static int ICON_STRAIGHT2 = 19;
    /**
     * The LOOP_ group at 21 to 30 reuses the turn names of 1 to 9 in reverse order, RTURN first
     * and LTURN last, and ends with LOOP_END. No constant uses 20 or 31.
     */
    public final static int ICON_LOOP_RTURN = 21;
    public final static int ICON_LOOP_BRIGHT = 22;
    public final static int ICON_LOOP_RIGHT = 23;
    public final static int ICON_LOOP_RRIGHT = 24;
    public final static int ICON_LOOP_STRAIGHT = 25;
    public final static int ICON_LOOP_LLEFT = 26;
    public final static int ICON_LOOP_LEFT = 27;
    public final static int ICON_LOOP_BLEFT = 28;
    public final static int ICON_LOOP_LTURN = 29;
    public final static int ICON_LOOP_END = 30;
    /**
     * Four two-ramp codes from 32 to 35 follow the loop group.
     */
    public final static int ICON_TWO_RAMP_L_SLANT_R_SLANT_LEFT = 32;
    public final static int ICON_TWO_RAMP_L_SLANT_R_SLANT_RIGHT = 33;
    public final static int ICON_TWO_RAMP_L_STRAIGHT_R_SLANT_LEFT = 34;
    public final static int ICON_TWO_RAMP_L_SLANT_R_STRAIGHT_RIGHT = 35;

    //特殊link对应icon
    public final static int ICON_CROSSWALK_BRIDGE_UP = 200;
    /**
     * The special-link codes skip 201 and 203, so they are not consecutive, and a simple range
     * test would match codes that no constant defines.
     */
    public final static int ICON_CROSSWALK_TUNNEL_DOWN = 202;
    public final static int ICON_CROSSWALK_LINE = 204;
    public final static int ICON_CROSSWALK_DEVICE_STEP = 205;
}
