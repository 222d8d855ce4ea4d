package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionContext;

/**
 * The send panel's file: it opens the system's document picker for any file, and the file picked
 * goes into the chat as a file message. The SDK's upload stack is not in this build, so the message
 * carries the picked file's own uri as its url.
 */
public class FilePlugin extends Plugin {

    public FilePlugin(Context context) {
        this(context, null);
    }

    public FilePlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FilePlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_file;
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_plugin_file);
    }

    @Override
    protected void onPluginClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The chat's page is behind the picker when the file comes back, so its session is kept.
        SessionContext sessionContext = SessionContext.from(getContext());
        final SessionId sessionId = sessionContext == null ? null : sessionContext.getSessionId();
        ActivityUtils.startForResult(intent, new Callback<Intent>() {
            @Override
            public void onSuccess(Intent data) {
                if (data.getData() == null) {
                    return;
                }
                String uri = data.getData().toString();
                FileMessage file = new FileMessage();
                file.setFileName(FileUtils.getFileName(uri));
                file.setFileUrl(uri);
                IMUIManager.getInstance().sendMessage(sessionId, file, false);
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
    }
}
