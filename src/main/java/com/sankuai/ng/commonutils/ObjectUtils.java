/*
 * Tests for null or empty strings, collections, maps and arrays, plus a null-tolerant equality
 * check. isEmpty defers to StringUtils and CollectionsUtils for the actual checks.
 */
package com.sankuai.ng.commonutils;

import java.util.Collection;
import java.util.Map;

/**
 * Object Utils
 * 对于简单的业务逻辑,通过ObjectUtils处理常用的空值判断,以减少重复调用其他类冗余逻辑
 */
public final class ObjectUtils {


    /**
     * Throwing here makes even reflective instantiation fail.
     */
    private ObjectUtils() {
        // 这里不需要初始化类
        throw new UnsupportedOperationException();
    }

    /**
     * 判断对象是否为空
     *
     * @param object 目标对象
     * @return .
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof String) {
            return StringUtils.isEmpty((CharSequence) object);
        }
        if (object instanceof Collection<?>) {
            return CollectionsUtils.isEmpty((Collection<?>) object);
        }
        if (object instanceof Map<?, ?>) {
            return CollectionsUtils.isMapEmpty((Map<?, ?>) object);
        }
        // Any other type counts as non-empty, including arrays and other CharSequence types;
        // arrays go through isArrayEmpty.
        return false;
    }

    /**
     * 判断Array是否为空
     *
     * @param objectArray objectArray
     * @return true:empty  otherwise no
     */
    public static boolean isArrayEmpty(Object[] objectArray) {
        return objectArray == null || objectArray.length <= 0;
    }

    public static boolean isEqual(Object left, Object right) {
        // Two nulls are equal; otherwise left.equals decides.
        return left == null ? right == null : left.equals(right);
    }
}
