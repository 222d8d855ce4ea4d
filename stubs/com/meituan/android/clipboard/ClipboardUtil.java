// Stand-in for the clipboard SDK's helper: it reads the clipboard through the privacy SDK under the caller's token.
package com.meituan.android.clipboard;

import android.content.Context;

import com.meituan.android.privacy.interfaces.Privacy;

public class ClipboardUtil {

    public static CharSequence getText(String token, Context context) {
        return Privacy.createClipboardManager(context, token).getText();
    }
}
