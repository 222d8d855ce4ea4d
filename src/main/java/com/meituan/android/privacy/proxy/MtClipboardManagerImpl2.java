/*
 * Guards clipboard reads and writes with MtSystemCallManager under the "Pasteboard" permission,
 * using the reason as the business id. Reads go through MtClipboardCache, which is given callbacks
 * that perform the guarded system read. Writes and clears change the system clipboard and then the
 * cache, both inside the guarded call. The has-methods are built on the getters, so they take the
 * same route through the cache.
 */
package com.meituan.android.privacy.proxy;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.IClipboardCallback;
import com.meituan.android.privacy.interfaces.MtClipboardManager2;

/**
 * 剪贴板实现, 通过 MtSystemCallManager 鉴权("Pasteboard")后读写系统剪贴板; 读取经 MtClipboardCache 缓存,
 * 未授权时读到 null(文本为空串), 写入不生效。
 */
public class MtClipboardManagerImpl2 implements MtClipboardManager2 {

    private static final String[] PASTEBOARD = {"Pasteboard"};

    private final ClipboardManager clipboardManager;
    private final MtSystemCallManager systemCallManager = new MtSystemCallManager();
    private final MtClipboardCache cache = MtClipboardCache.getInstance();

    /**
     * Takes the clipboard service from the application context, so no activity context is held.
     */
    public MtClipboardManagerImpl2(@NonNull Context context) {
        clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Sets the callback on the cache from MtClipboardCache.getInstance(), the same cache this
     * class reads from.
     */
    public MtClipboardManagerImpl2(@NonNull Context context, IClipboardCallback callback) {
        this(context);
        cache.setCallback(callback);
    }

    /**
     * The single guarded read of the primary clip, shared by the text and clip getters; it returns
     * null on a denial.
     */
    @Nullable
    private ClipData readClip(String reason) {
        return systemCallManager.executeSystemCall("clpb.getPrimClip", reason, PASTEBOARD,
            new MtSystemCallManager.SystemCall<ClipData>() {
            @Override
            public ClipData call() {
                return clipboardManager.getPrimaryClip();
            }
        }, false);
    }

    @Override
    public CharSequence getTextForPackage(final String reason) {
        return cache.getText2(new MtClipboardCache.ContentDirtyCallback() {
            @Override
            public ClipData getData() {
                return readClip(reason);
            }
        });
    }

    @Override
    public void setTextForPackage(String reason, final CharSequence text) {
        // Stored as plain text with an empty label through the guarded clip write, so it needs the
        // same permission.
        setPrimaryClipForPackage(reason, ClipData.newPlainText("", text));
    }

    @Override
    public boolean hasPrimaryClipForPackage(String reason) {
        // True only when a clip comes back, so a denial gives false.
        return getPrimaryClipForPackage(reason) != null;
    }

    @Override
    public boolean hasTextForPackage(String reason) {
        CharSequence text = getTextForPackage(reason);
        // Null text and empty text both count as no text.
        return text != null && text.length() > 0;
    }

    @Nullable
    @Override
    public ClipDescription getPrimaryClipDescriptionForPackage(final String reason) {
        return cache.getPrimaryClipDescription(new MtClipboardCache.DescDirtyCallback() {
            @Override
            public ClipDescription getDescription() {
                // The description is read under its own key but needs the same permission as the
                // clip.
                return systemCallManager.executeSystemCall("clpb.getPrimClipDescrip", reason, PASTEBOARD,
                    new MtSystemCallManager.SystemCall<ClipDescription>() {
                    @Override
                    public ClipDescription call() {
                        return clipboardManager.getPrimaryClipDescription();
                    }
                }, false);
            }
        });
    }

    @Nullable
    @Override
    public ClipData getPrimaryClipForPackage(final String reason) {
        return cache.getPrimaryClip(new MtClipboardCache.ContentDirtyCallback() {
            @Override
            public ClipData getData() {
                return readClip(reason);
            }
        });
    }

    @Override
    public void clearPrimaryClipForPackage(String reason) {
        // On a denial nothing runs, so the system clipboard and the cache are left as they were.
        systemCallManager.executeSystemCall("clpb.clearPrimClip", reason, PASTEBOARD,
            new MtSystemCallManager.SystemCall<Void>() {
            @Override
            public Void call() {
                clipboardManager.clearPrimaryClip();
                // Reached only after the system clear returns without throwing; the cache is then
                // cleared and marked dirty.
                cache.clear();
                cache.markDirty();
                return null;
            }
        }, false);
    }

    @Override
    public void setPrimaryClipForPackage(String reason, @NonNull final ClipData clip) {
        systemCallManager.executeSystemCall("clpb.setPrimClip", reason, PASTEBOARD,
            new MtSystemCallManager.SystemCall<Void>() {
            @Override
            public Void call() {
                // The cache takes the clip and its description only after the system write, and
                // only when the permission was granted.
                clipboardManager.setPrimaryClip(clip);
                cache.setPrimaryClip(clip);
                cache.setPrimaryClipDescription(clip.getDescription());
                return null;
            }
        }, false);
    }
}
