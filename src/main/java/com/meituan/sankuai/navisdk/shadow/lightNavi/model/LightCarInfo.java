package com.meituan.sankuai.navisdk.shadow.lightNavi.model;

/**
 * The vehicle that a light navigation is told about (ILightNavigator.setCarInfo). The first commit
 * reads none of its fields, so it carries none.
 */
public class LightCarInfo {
}
