/*
 * Array helpers that return null or zero instead of throwing.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

public class ListUtils {

    /**
     * A null stored element also returns null, just like an invalid index.
     */
    public static <T> T getItem(T[] list, int index) {
        if (list == null // 列表为空
                || list.length == 0
                || index < 0 // 越下标
                || index >= list.length) {
            return null;
        }
        return list[index];
    }

    public static <T> int size(T[] list) {
        if (list == null) {
            return 0;
        }

        return list.length;
    }
}
