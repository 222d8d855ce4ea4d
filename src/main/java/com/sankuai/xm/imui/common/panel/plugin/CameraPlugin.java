/*
 * Takes a photo for the chat this plugin sits in and sends it as an image message. onPluginClick
 * reads the session from the page's SessionContext first, then checks the camera permission
 * through the privacy guard, or asks for it, and calls takePhoto only once it is granted.
 * takePhoto gives the camera app a provider uri for a new cache file, and on a successful result
 * sends that file to the session kept at the click.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;

import androidx.core.content.FileProvider;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.FileType;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.session.SessionContext;

import java.io.File;

import com.sankuai.xm.imui.R;

/**
 * The send panel's camera: with the camera allowed (it asks where not), it opens the camera app to
 * take a photo into a file of the IM cache, and the photo goes into the chat as an image message
 * carrying the file's uri, as the photo plugin sends a picked image.
 */
public class CameraPlugin extends Plugin {
    /**
     * Passed as the caller's token to both the permission check and the permission request.
     */
    private static final String PRIVACY_TOKEN = "dj-1f23d7d64d26c4e1";

    public CameraPlugin(Context context) {
        this(context, null);
    }

    public CameraPlugin(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CameraPlugin(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_camera;
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_plugin_camera);
    }

    @Override
    protected void onPluginClick() {
        // The session is read at the click and captured by the callbacks, so the photo goes to the
        // chat whose panel was tapped; a null session makes sendMessage return ERR_NO_SESSION and
        // nothing is sent.
        SessionContext sessionContext = SessionContext.from(getContext());
        final SessionId sessionId = sessionContext == null ? null : sessionContext.getSessionId();
        IPermissionGuard perm = Privacy.createPermissionGuard();
        // The request needs an Activity, so without a guard or an Activity context the click does
        // nothing.
        if (perm == null || !(getContext() instanceof Activity)) {
            return;
        }
        // A result above zero counts as granted; otherwise permission is asked, and a refusal ends
        // the click without a photo.
        if (perm.checkPermission(getContext(), "Camera", PRIVACY_TOKEN) > 0) {
            takePhoto(sessionId);
        } else {
            perm.requestPermission((Activity) getContext(), "Camera", PRIVACY_TOKEN, new IPermissionMainCallback() {
                @Override
                public void onResult(String permissionId, int resultCode) {
                    if (resultCode > 0) {
                        takePhoto(sessionId);
                    }
                }
            });
        }
    }

    private void takePhoto(final SessionId sessionId) {
        // The name is photo_ followed by the current time in milliseconds, so each click writes a
        // new file.
        final File photo = new File(IMClient.getInstance().getCachePath(4), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the photo through the app's file provider, as the app's own camera pages hand it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".app.fileprovider", photo));
        // Lets the camera app write through the provider uri it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ActivityUtils.startForResult(intent, new Callback<Intent>() {
            @Override
            public void onSuccess(Intent data) {
                // The returned intent is not read; the photo counts as taken only if the camera
                // app wrote the file, so no message is sent without it.
                if (!photo.exists()) {
                    return;
                }
                ImageMessage image = new ImageMessage();
                // The message carries the plain file uri of the cache copy, not the provider uri
                // given to the camera.
                image.setImageUrl(Uri.fromFile(photo).toString());
                image.setImageFormat(FileType.getFileType(photo.getPath()));
                IMUIManager.getInstance().sendMessage(sessionId, image, false);
            }

            // A failed result sends nothing.
            @Override
            public void onFailure(int code, String reason) {
            }
        });
    }
}
