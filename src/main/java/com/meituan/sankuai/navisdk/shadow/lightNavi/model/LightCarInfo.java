package com.meituan.sankuai.navisdk.shadow.lightNavi.model;

/**
 * The vehicle that a light navigation is told about (ILightNavigator.setCarInfo). This app reads
 * none of its fields, so it carries none.
 */
public class LightCarInfo {
}
