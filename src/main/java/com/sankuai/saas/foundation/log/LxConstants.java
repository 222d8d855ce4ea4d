/*
 * Holds one constant, the category string for Lx statistics.
 */
package com.sankuai.saas.foundation.log;

public class LxConstants {

    public static final String LX_CATEGORY = "shangou_online_m";
}
