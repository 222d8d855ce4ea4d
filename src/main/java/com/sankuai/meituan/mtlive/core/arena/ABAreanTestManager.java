/*
 * Lazily built, process-wide registry of A/B test items, keyed by each item's experiment key. The
 * first getInstance call creates the singleton with double-checked locking and registers three
 * items using the application context. Later calls ignore their context argument. The key lookups
 * return null or false for empty or unknown keys. releaseAll releases each item and removes it,
 * after which its key behaves as unknown.
 */
package com.sankuai.meituan.mtlive.core.arena;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.mtlive.core.utils.ExceptionUitl;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ABAreanTestManager<T extends IArenaItem> {
    private static final String logTag = "ABTestManager";
    /**
     * Being concurrent, the map lets lookups and releases come from different threads, and its
     * weakly consistent iterator allows removal while iterating.
     */
    private final Map<String, T> itemMap = new ConcurrentHashMap<>();
    /**
     * volatile is needed so double-checked locking publishes a fully constructed instance.
     */
    private static volatile ABAreanTestManager<IArenaItem> instance;

    private ABAreanTestManager(Context context) {
        initItems(context);
    }

    @Nullable
    private T getItem(@Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return itemMap.get(key);
    }

    /**
     * If the first call passes a null context, the instance is cached with an empty map. Every
     * later lookup then returns null or false, even if it passes a valid context.
     */
    public static ABAreanTestManager<IArenaItem> getInstance(Context context) {
        if (instance == null) {
            synchronized (ABAreanTestManager.class) {
                if (instance == null) {
                    instance = new ABAreanTestManager<>(context);
                }
            }
        }
        return instance;
    }

    /**
     * Items are built in this order: engine, retry, TCP timeout. Each one reads its group value
     * once, in its own constructor.
     */
    private void initItems(Context context) {
        if(context == null){
            Log.d(logTag, "context is null");
            return;
        }
        if(context.getApplicationContext() != null){
            context = context.getApplicationContext();
        }

                registerItem((T) new ABTestEngineItem(context));
        registerItem((T) new ABTestRetryItem(context));

        registerItem((T) new ABTestTcpTimeoutItem(context));
    }

    /**
     * Items that are null or have a null key are skipped. init runs before the put, so an item is
     * initialised before lookups can find it. A second item with the same key would replace the
     * first without releasing it.
     */
    private void registerItem(T item) {
        if(item == null){
            Log.d(logTag, "item is null");
            return;
        }
        if(item.getKey() == null){
            Log.d(logTag, "item.getAreanKey is null");
            return;
        }
        item.init();
        itemMap.put(item.getKey(), item);
    }


    /**
     * Each item is released and then removed through the iterator. A Throwable stops the loop and
     * is reported, and items not yet visited stay registered.
     */
    private void releaseItems() {
        try {
            Iterator<Map.Entry<String, T>> iterator = itemMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, T> entry = iterator.next();
                if (entry.getValue() != null) {
                    entry.getValue().release();
                    iterator.remove();
                } else {
                    Log.d(logTag, "entry is null");
                }
            }
        } catch (Throwable throwable) {
            ExceptionUitl.reportThrowable(throwable);
        }
    }

    /**
     * Returns null when the key is unknown or when the item itself has no strategy.
     */
    public ABTestStrategy getStrategy(@Nullable String key) {
        T item = getItem(key);
        return item == null ? null : item.getStrategy();
    }

        @Nullable
        public String getGroupValue(@Nullable String key) {
            T item = getItem(key);
            if (item == null) {
                return null;
            }
            return item.getGroupValue();
        }

        /**
         * An unknown or empty key gives false here and in isTestGroup.
         */
        public boolean isBaseGroup(String key) {
            T item = getItem(key);
            if (item == null) {
                return false;
            }
            return item.isBaseGroup();
        }

        public boolean isTestGroup(String key) {
            T item = getItem(key);
            if (item == null) {
                return false;
            }
            return item.isTestGroup();
        }

    public void releaseAll() {
        releaseItems();
    }
}
