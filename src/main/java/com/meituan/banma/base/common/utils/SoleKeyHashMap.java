package com.meituan.banma.base.common.utils;

import com.meituan.banma.base.common.CommonAgent;

import java.util.HashMap;

/**
 * Rejects a repeated key only in debuggable builds. Release builds keep HashMap's plain overwrite.
 */
public class SoleKeyHashMap<K, V> extends HashMap<K, V> {

    // if the same key is put to HashMap twice , the old value is dropped.
    // Only in debug mode, a exception will be thrown to prevent bug from occurring in future
    @Override
    public V put(K key, V value) {

        if (containsKey(key)) {
            // Requires CommonAgent's application to be available whenever a duplicate key is put.
            boolean isDebug = AppUtils.isDebuggable(CommonAgent.getApplication().getApplicationContext());

            if (isDebug) {
                throw new IllegalArgumentException("the same key is existed");
            }
        }

        return super.put(key, value);
    }
}
