package com.meituan.sankuai.navisdk.api.inside.interfaces;

/**
 * 导航中的所有view的父接口,提供一些公共方法
 *
 */
public interface INaviView {

    /**
     * 强制刷新view
     */
    void refresh();
}
