/*
 * Moves a component to a new left and top position.
 */
package com.meituan.msi.page;

/**
 * @classDesc 组件位置管理器，提供更新元素位置的接口
 */
public interface ComponentPositionManager {
    void moveTo(int left, int top);
}
