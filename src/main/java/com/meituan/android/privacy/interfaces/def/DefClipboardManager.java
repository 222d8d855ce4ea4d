/*
 * Gives privacy-layer callers clipboard access by forwarding each MtClipboardManager call to the
 * system ClipboardManager, which is looked up once in the constructor. When no manager is
 * available, reads answer null or false and writes are silently ignored, so callers never need
 * their own null checks on the manager.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.MtClipboardManager;

/**
 * Default clipboard manager: forwards to the system ClipboardManager; without one, the clipboard
 * is empty and writes are dropped.
 */
public class DefClipboardManager extends DefBaseMgr implements MtClipboardManager {

    private final ClipboardManager clipboardManager;

    public DefClipboardManager(Context context, String name) {
        super(context, name);
        // A null context from the base constructor leaves the manager null, which puts every
        // method below on its no-op path.
        this.clipboardManager = this.context == null ? null
                : (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public CharSequence getText() {
        return clipboardManager == null ? null : clipboardManager.getText();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setText(CharSequence text) {
        if (clipboardManager != null) {
            clipboardManager.setText(text);
        }
    }

    @Override
    public boolean hasPrimaryClip() {
        // Short-circuits to false before touching a missing manager; hasText follows the same
        // pattern.
        return clipboardManager != null && clipboardManager.hasPrimaryClip();
    }

    @Nullable
    @Override
    public ClipDescription getPrimaryClipDescription() {
        return clipboardManager == null ? null : clipboardManager.getPrimaryClipDescription();
    }

    @Nullable
    @Override
    public ClipData getPrimaryClip() {
        return clipboardManager == null ? null : clipboardManager.getPrimaryClip();
    }

    @Override
    public void clearPrimaryClip() {
        // clearPrimaryClip only exists from Android P, so on older versions nothing happens and
        // the current clip stays on the clipboard.
        if (clipboardManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboardManager.clearPrimaryClip();
        }
    }

    @Override
    public void setPrimaryClip(@NonNull ClipData clip) {
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clip);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean hasText() {
        return clipboardManager != null && clipboardManager.hasText();
    }
}
