/*
 * Navigation settings: the scheme that NaviManager launches for the navigation page, a map key, a
 * safety domain and two cooldown values.
 */
package com.sankuai.saas.foundation.navi;

public class Constant {

    //导航页 Scheme
    public static String NavigationUrl = "naviapp://navi.example/mapchannel/navi/navigation";
    //导航 Key
    public static String MapKey = "YOUR_MAP_KEY";

    public static String NaviSafetyDomain = "https://navi-safety.example";

    public static int DefaultCooldownTime = 120;
    //默认 0表示关闭冷却时间
    public static int CooldownClose = 0;
}
