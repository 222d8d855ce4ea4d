// Stand-in for the clipboard SDK's helper: it reads and writes the clipboard through the privacy SDK under the caller's token.
package com.meituan.android.clipboard;

import android.content.Context;

import com.meituan.android.privacy.interfaces.Privacy;

public class ClipboardUtil {

    private static volatile Context sContext;

    public static CharSequence getText(String token, Context context) {
        return Privacy.createClipboardManager(context, token).getText();
    }

    /**
     * Keeps the application context that setText writes through.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setText(CharSequence text, String token) {
        if (sContext == null) {
            throw new IllegalStateException("ClipboardUtil is not initialised");
        }
        Privacy.createClipboardManager(sContext, token).setText(text);
    }
}
