/*
 * Keeps the last clipboard ClipData and ClipDescription in one process-wide instance so that
 * repeated reads can be answered without reading the clipboard again. Each getter takes a callback
 * that performs the real read. The callback is invoked only while the matching dirty flag is set,
 * and storing its result clears that flag. Both flags start true and are set again by markDirty
 * whenever the app returns to the foreground, through the callback registered in the constructor.
 * Answers served from the cache are reported through the optional IClipboardCallback; fresh reads
 * are not reported here.
 */
package com.meituan.android.privacy.proxy;

import android.content.ClipData;
import android.content.ClipDescription;

import com.meituan.android.privacy.impl.LifeCycleMonitor;
import com.meituan.android.privacy.interfaces.IClipboardCallback;

/**
 * 剪贴板缓存对象，支持剪贴板缓存管理
 */

class MtClipboardCache {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile MtClipboardCache instance;

    private ClipData primaryClip;
    private ClipDescription primaryClipDescription;
    /**
     * Covers primaryClip only; descDirty tracks the description separately, so refreshing one
     * leaves the other stale.
     */
    private boolean contentDirty = true;
    private boolean descDirty = true;

    private IClipboardCallback callback;

    /**
     * Field initializers run before this body, so foregroundCallback is already non-null here;
     * registration happens once, since only one instance is built.
     */
    private MtClipboardCache() {
        LifeCycleMonitor.registerForegroundChangeCallback(foregroundCallback);
    }

    /**
     * 返回缓存对象单例
     */
    public static MtClipboardCache getInstance() {
        if (instance == null) {
            synchronized (MtClipboardCache.class) {
                // The second check stops two threads from each building an instance and
                // registering a foreground callback.
                if (instance == null) {
                    instance = new MtClipboardCache();
                }
            }
        }
        return instance;
    }

    /**
     * 清空缓存
     */
    public void clear() {
        // The flags are not touched, so while contentDirty is false the next getPrimaryClip
        // returns the null cached here.
        primaryClip = null;
        primaryClipDescription = null;
    }

    /**
     * 获取ClipData，若ClipData不脏，直接返回之前缓存的值，用于避免多次访问剪贴板
     */
    public ClipData getPrimaryClip(ContentDirtyCallback getter) {
        // A null result from the getter is still cached and clears the flag.
        if (contentDirty) {
            ClipData primaryClip = getter.getData();
            setPrimaryClip(primaryClip);
            return primaryClip;
        } else {
            reportAccess("clpb.getPrimClip");
            return this.primaryClip;
        }
    }

    private LifeCycleMonitor.ForegroundChangeCallback foregroundCallback = new LifeCycleMonitor.ForegroundChangeCallback() {
        @Override
        public void onChange(boolean foreground) {
            // Going to the background changes nothing; only a return to the foreground invalidates
            // the cache.
            if (foreground) {
                markDirty();
            }
        }
    };

    /**
     * 获取ClipDescription，若ClipDescription不脏，直接返回之前缓存的值，用于避免多次访问剪贴板
     */
    public ClipDescription getPrimaryClipDescription(DescDirtyCallback getter) {
        if (descDirty) {
            ClipDescription primaryClipDescription = getter.getDescription();
            setPrimaryClipDescription(primaryClipDescription);
            return primaryClipDescription;
        } else {
            reportAccess("clpb.getPrimClipDescrip");
            return this.primaryClipDescription;
        }
    }

    /**
     * 获取文本，脏时先读取剪贴板；读取不到有效内容时返回缓存文本并上报
     */
    public CharSequence getText2(ContentDirtyCallback getter) {
        // If the getter returns null or an empty clip, the flag stays set and control falls
        // through to the old cache. For example, with "abc" cached, a null read returns "abc" and
        // reports "clpb.getTxt".
        if (contentDirty) {
            ClipData clipData = getter.getData();
            if (clipData != null && clipData.getItemCount() > 0) {
                setPrimaryClip(clipData);
                return clipData.getItemAt(0).getText();
            }
        }
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            CharSequence text = primaryClip.getItemAt(0).getText();
            reportAccess("clpb.getTxt");
            return text;
        }
        // Returns an empty string, never null, when nothing is cached.
        return "";
    }

    /**
     * 标记脏，用于待下次读取剪贴板时更新
     */
    public void markDirty() {
        contentDirty = true;
        descDirty = true;
    }

    public void setPrimaryClip(ClipData primaryClip) {
        this.primaryClip = primaryClip;
        contentDirty = false;
    }

    public void setPrimaryClipDescription(ClipDescription primaryClipDescription) {
        this.primaryClipDescription = primaryClipDescription;
        descDirty = false;
    }

    /**
     * Caches a plain-text clip with an empty label; descDirty is left unchanged.
     */
    public void setText(CharSequence text) {
        this.primaryClip = ClipData.newPlainText("", text);
        contentDirty = false;
    }

    public void setCallback(IClipboardCallback callback) {
        this.callback = callback;
    }

    private void reportAccess(String api) {
        if (callback != null) {
            callback.onSuccess(api, true);
        }
    }

    public interface ContentDirtyCallback {
        ClipData getData();
    }

    public interface DescDirtyCallback {
        ClipDescription getDescription();
    }
}
