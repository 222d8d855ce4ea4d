/*
 * Two constants with no fields or methods, so each value carries no extra data.
 */
package com.meituan.sankuai.navisdk_ui.guide.click.model;

/**
 * 全览态还是分览态
 */
public enum NaviOverViewStatus {
    OVERVIEW,
    PARTVIEW
}
