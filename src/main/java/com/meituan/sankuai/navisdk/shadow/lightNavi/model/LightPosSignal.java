package com.meituan.sankuai.navisdk.shadow.lightNavi.model;

/**
 * The positioning signal that a light navigation is told about (ILightNavigator.setSignal). This
 * app reads none of its fields, so it carries none.
 */
public class LightPosSignal {
}
