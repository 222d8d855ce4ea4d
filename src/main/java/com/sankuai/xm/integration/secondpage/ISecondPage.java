// The IM SDK integration point where the host app plugs in its secondary pages.
package com.sankuai.xm.integration.secondpage;

import android.content.Context;
import android.content.Intent;

import com.sankuai.xm.base.callback.Callback;

public interface ISecondPage {
    /** The host's page that picks whom to mention in a group chat, handed back as its intent. */
    void getAtPage(Context context, long groupId, long uid, Callback<Intent> intentCallback);

    /** The host's page that shows a message's file (its id, whether it is encrypted, name, size, local path and type). */
    void openWebViewPage(Context context, String fileId, boolean locked, String fileName, long fileSize, String localPath, String fileType);

    /** The host's page at url. */
    void openPage(Context context, String url, String title);
}
