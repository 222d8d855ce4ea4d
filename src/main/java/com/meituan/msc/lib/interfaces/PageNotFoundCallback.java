package com.meituan.msc.lib.interfaces;

/**
 * Returning true lets MSC exit on a missing page. False means the caller takes over.
 */
public interface PageNotFoundCallback {
    /**
     * 判断指定页面是否存在
     *
     * @param appId      appId
     * @param pagePath   页面路径
     * @param isEntryTab pagePath是否是TabBar页面
     * @param onlyExists 是否在用户进入页面前判断页面是否存在，此时的判断是为了确定是否能show Loading面版，webView渲染页面已经准备就绪
     * @return true --需要触发默认行为，在指定页面不存在时退出msc
     * false --跳转的页面存在，或者业务方自行接管页面不存在时的处理逻辑，不再触发默认行为
     */
    boolean onPageNotFound(String appId, String pagePath, boolean isEntryTab, boolean onlyExists);
}
