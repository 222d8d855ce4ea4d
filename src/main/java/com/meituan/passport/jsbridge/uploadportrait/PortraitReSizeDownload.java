/*
 * Image-load hook that receives a cropped avatar bitmap at a fixed target size, uploads it and
 * reports the outcome through UploadListener. The loader asks onSizeReady for the dimensions given
 * at construction, then calls onResourceReady with the decoded bitmap or onLoadFailed. A ready
 * bitmap is dropped if the activity is gone or the bitmap is null, rejected if it exceeds the size
 * limit, and otherwise handed to UserAvatarUtils.uploadAvatar, whose string result decides between
 * success and an I/O error.
 */
package com.meituan.passport.jsbridge.uploadportrait;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.passport.R;
import com.meituan.passport.addifun.information.UserAvatarUtils;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.plugins.ReSizeDownloadHook;
import com.meituan.passport.utils.LoganManager;
import com.squareup.picasso.SizeReadyCallback;

public class PortraitReSizeDownload extends ReSizeDownloadHook {

    int width;
    int height;
    FragmentActivity activity;
    UploadListener uploadListener;

    public PortraitReSizeDownload(FragmentActivity activity, int width, int height, UploadListener uploadListener) {
        this.width = width;
        this.height = height;
        this.activity = activity;
        this.uploadListener = uploadListener;
    }

    @Override
    public void onSizeReady(SizeReadyCallback cb) {
        cb.onSizeReady(width, height);
    }

    @Override
    public void onResourceReady(Bitmap bitmap) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (null == bitmap) {
            return;
        }
        // Estimates memory as rowBytes times height in KiB and rejects anything over 1024 KiB;
        // e.g. 800×800 at 4 bytes per pixel is 2500 KiB and fails, while 500×500 is about 976 KiB
        // and passes.
        if (bitmap.getRowBytes() * bitmap.getHeight() / 1024 > 1024) {
            if (uploadListener != null) {
                uploadListener.onError(-10, activity.getString(R.string.passport_pic_too_large));
            }
            return;
        }

        UserAvatarUtils.uploadAvatar(new SuccessCallBacks<String>() {
            @Override
            public void onSuccess(String s2) {
                if (uploadListener != null) {
                    // An empty result string from the upload is treated as an I/O failure rather
                    // than success.
                    if (TextUtils.isEmpty(s2)) {
                        uploadListener.onError(-8, activity.getString(R.string.passport_tips_io_error));
                    } else {
                        uploadListener.onSuccess2();
                    }
                }
            }
        }, activity, bitmap);
    }

    @Override
    public void onLoadFailed() {
        LoganManager.logMessage("ReSizeDownload.onLoadFailed", "crop image load failed", "");
        Sniffer.reportException("default", "homepage", "avatar", "裁剪失败", "图片加载失败");
        if (uploadListener != null) {
            uploadListener.onError(-5, "裁剪图片加载失败");
        }
    }

    interface UploadListener {

        void onSuccess2();

        void onError(int code, String message);

    }
}
