/*
 * Holds an MtClipboardManager given at construction and forwards setText to it unchanged.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.privacy.interfaces.MtClipboardManager;

@Keep
public class MtClipboardManagerProxy {
    /**
     * Never reassigned; a null here fails only when setText runs.
     */
    private final MtClipboardManager mMtClipboardManager;

    public MtClipboardManagerProxy(MtClipboardManager mtClipboardManager) {
        mMtClipboardManager = mtClipboardManager;
    }

    public void setText(CharSequence text) {
        mMtClipboardManager.setText(text);
    }
}
