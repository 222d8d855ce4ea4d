package com.meituan.msi.page;

/**
 * How a component is moved when the soft keyboard shows (see IKeyBoard#adjustComponentPosition).
 */
public enum ComponentAdjustType {
}
