/*
 * Plain path record holding a point list, highlight and visibility flags, and a selected index
 * that starts at -1.
 */
package com.meituan.sankuai.navisdk.shadow.lightNavi.model;

import java.util.List;

public class LightExtraPathInfo {
    public List<Double> pathPoints;
    public boolean highlighted = false;
    public boolean visible = true;
    public int selectedIndex = -1;
}
