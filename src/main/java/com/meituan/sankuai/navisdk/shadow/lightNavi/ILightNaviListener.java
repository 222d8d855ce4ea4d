package com.meituan.sankuai.navisdk.shadow.lightNavi;

/**
 * Hears a light navigation that ILightNavigator.startLightNavigation started. This app calls
 * none of its methods, so it declares none.
 */
public interface ILightNaviListener {
}
