/*
 * Mirrors ClipboardManager's text and primary-clip calls under the Pasteboard label, with no
 * reason argument. Description and clip reads are @Nullable, and setPrimaryClip requires a
 * non-null ClipData.
 */
package com.meituan.android.privacy.interfaces;

import android.content.ClipData;
import android.content.ClipDescription;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@RequiresPermission("Pasteboard")
public interface MtClipboardManager {

    CharSequence getText();

    void setText(CharSequence text);

    boolean hasPrimaryClip();

    @Nullable
    ClipDescription getPrimaryClipDescription();

    @Nullable
    ClipData getPrimaryClip();

    void clearPrimaryClip();

    void setPrimaryClip(@NonNull ClipData clip);

    boolean hasText();
}
