package com.sankuai.xm.imui.common.panel.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.util.FileType;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.integration.mediapicker.MediaPickParams;
import com.sankuai.xm.integration.mediapicker.MediaPicker;
import com.sankuai.xm.integration.mediapicker.MediaResult;

import java.util.List;

/**
 * The send panel's photo album: with storage allowed (it asks where not), it opens the media
 * picker, and each image picked goes into the chat as an image message. The SDK's upload stack is
 * not in this build, so the message carries the picked file's own uri as its url.
 */
public class PhotoPlugin extends Plugin {
    private static final String PRIVACY_TOKEN = "dj-1f23d7d64d26c4e1";

    public PhotoPlugin(Context context) {
        this(context, null);
    }

    public PhotoPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PhotoPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_photo;
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_plugin_photo);
    }

    @Override
    protected void onPluginClick() {
        // The chat's page is behind the picker when the images come back, so its session is kept.
        SessionContext sessionContext = SessionContext.from(getContext());
        final SessionId sessionId = sessionContext == null ? null : sessionContext.getSessionId();
        IPermissionGuard perm = Privacy.createPermissionGuard();
        if (perm == null || !(getContext() instanceof Activity)) {
            return;
        }
        if (perm.checkPermission(getContext(), "Storage.write", PRIVACY_TOKEN) > 0) {
            pick(sessionId);
        } else {
            perm.requestPermission((Activity) getContext(), "Storage.write", PRIVACY_TOKEN, new IPermissionMainCallback() {
                @Override
                public void onResult(String permissionId, int resultCode) {
                    if (resultCode > 0) {
                        pick(sessionId);
                    }
                }
            });
        }
    }

    private void pick(final SessionId sessionId) {
        new MediaPicker().pickMedia(getContext(), new MediaPickParams(), new Callback<List<MediaResult>>() {
            @Override
            public void onSuccess(List<MediaResult> results) {
                if (results == null) {
                    return;
                }
                for (MediaResult result : results) {
                    ImageMessage image = new ImageMessage();
                    image.setImageUrl(result.getUri().toString());
                    image.setImageFormat(FileType.getFileType(result.getUri().toString()));
                    IMUIManager.getInstance().sendMessage(sessionId, image, false);
                }
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
    }
}
