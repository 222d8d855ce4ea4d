/*
 * Two constants with no fields or methods, so each value carries no extra data.
 */
package com.meituan.sankuai.navisdk_ui.guide.click.model;

/**
 * 操作态还是沉浸态
 */
public enum NaviOperateStatus {
    OPERATE,
    IMMERSE
}
