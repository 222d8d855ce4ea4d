/*
 * Offers the same clipboard operations as MtClipboardManager under the Pasteboard label, but each
 * method takes a reason string first and ends in ForPackage. Description and clip reads may return
 * null, and the clip passed to setPrimaryClipForPackage must be non-null.
 */
package com.meituan.android.privacy.interfaces;

import android.content.ClipData;
import android.content.ClipDescription;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@RequiresPermission("Pasteboard")
public interface MtClipboardManager2 {
    CharSequence getTextForPackage(String reason);

    void setTextForPackage(String reason, CharSequence text);

    boolean hasPrimaryClipForPackage(String reason);

    @Nullable
    ClipDescription getPrimaryClipDescriptionForPackage(String reason);

    @Nullable
    ClipData getPrimaryClipForPackage(String reason);

    void clearPrimaryClipForPackage(String reason);

    void setPrimaryClipForPackage(String reason, @NonNull ClipData clip);

    boolean hasTextForPackage(String reason);
}
