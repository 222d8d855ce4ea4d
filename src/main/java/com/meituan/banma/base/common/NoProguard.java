package com.meituan.banma.base.common;

/**
 * 混淆白名单的标记接口
 */
public interface NoProguard {
}
