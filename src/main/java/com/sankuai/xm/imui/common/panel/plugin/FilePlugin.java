package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The send panel's file: it opens the system's document picker for any file, and the file picked
 * goes into the chat as a file message of its name and size: copied into the chat's file cache, where
 * a tap on its row finds it, and from there uploaded by the SDK before the message goes out.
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
                FileMessage file = file(data.getData());
                if (file == null) {
                    return;
                }
                IMUIManager.getInstance().sendMessage(sessionId, file, false);
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
    }

    /** The picked file as a file message: its name as the picker gives it, its copy in the file cache and that copy's size; null when it can't be read. */
    private FileMessage file(Uri uri) {
        String name = null;
        try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = FileUtils.getFileName(uri.toString());
        }
        if (name != null) {
            name = name.substring(name.lastIndexOf('/') + 1);
        }
        String path = IMClient.getInstance().getCachePath(8) + name;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        FileMessage file = new FileMessage();
        file.setPath(path);
        file.setFileName(name);
        file.setFileSize(FileUtils.getFileSize(path));
        file.setFileType(FileUtils.getFileType(path));
        return file;
    }
}
