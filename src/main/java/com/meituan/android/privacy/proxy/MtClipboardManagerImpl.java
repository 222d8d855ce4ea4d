/*
 * Implements the clipboard interface by forwarding every call to an MtClipboardManager2 delegate.
 * The stored businessId is passed as the package argument of the matching ForPackage method, and
 * the delegate does all clipboard access. The delegate is built only when a non-null Context is
 * given, optionally together with an IClipboardCallback.
 */
package com.meituan.android.privacy.proxy;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.IClipboardCallback;
import com.meituan.android.privacy.interfaces.MtClipboardManager;
import com.meituan.android.privacy.interfaces.MtClipboardManager2;

/**
 * 剪切板代理实现类
 */

public class MtClipboardManagerImpl implements MtClipboardManager {

    private String businessId;

    /**
     * Always an MtClipboardManagerImpl2 when built; it is left unset for a null Context.
     */
    private MtClipboardManager2 clipboardDelegate;

    @MainThread
    public MtClipboardManagerImpl(Context context, String businessId) {
        this.businessId = businessId;
        if (context != null) {
            clipboardDelegate = new MtClipboardManagerImpl2(context);
        }
    }

    /**
     * Same as the constructor above, but it also hands the callback to the delegate.
     */
    public MtClipboardManagerImpl(Context context, String businessId, IClipboardCallback callback) {
        this.businessId = businessId;
        if (context != null) {
            clipboardDelegate = new MtClipboardManagerImpl2(context, callback);
        }
    }

    @Override
    public CharSequence getText() {
        // businessId goes through unchanged as the package argument, as in every method below.
        return clipboardDelegate.getTextForPackage(businessId);
    }

    @Override
    public void setText(CharSequence text) {
        clipboardDelegate.setTextForPackage(businessId, text);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void clearPrimaryClip() {
        // Carries the API 28 requirement declared by the annotation; no version check is made
        // here.
        clipboardDelegate.clearPrimaryClipForPackage(businessId);
    }

    @Override
    public boolean hasText() {
        return clipboardDelegate.hasTextForPackage(businessId);
    }

    @Nullable
    @Override
    public ClipDescription getPrimaryClipDescription() {
        return clipboardDelegate.getPrimaryClipDescriptionForPackage(businessId);
    }

    @Nullable
    @Override
    public ClipData getPrimaryClip() {
        return clipboardDelegate.getPrimaryClipForPackage(businessId);
    }

    @Override
    public boolean hasPrimaryClip() {
        return clipboardDelegate.hasPrimaryClipForPackage(businessId);
    }

    @Override
    public void setPrimaryClip(@NonNull ClipData clip) {
        clipboardDelegate.setPrimaryClipForPackage(businessId, clip);
    }
}
