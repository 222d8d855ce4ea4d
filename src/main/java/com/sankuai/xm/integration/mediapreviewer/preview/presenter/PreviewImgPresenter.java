/*
 * Drives the still image preview and fetches the full picture when the message has no local file.
 * start shows loading, then takes one of four paths. An existing file is shown as thumbnail and
 * image at once. With no url, a failure is shown. A non-http url is shown directly. An http url is
 * shown as the thumbnail while a download to the media folder, named by message uuid, runs.
 * destroy unregisters the listener and drops pending posts.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.imui.base.AbsBasePresenter;
import com.sankuai.xm.integration.mediapreviewer.preview.base.BasePreviewContract;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewImgContract;

/**
 * Shows an image message in its preview page: its url as the thumbnail at once, then the picture
 * from its local file, fetched first where the message has none.
 */
public class PreviewImgPresenter extends AbsBasePresenter<PreviewImgContract.View> implements BasePreviewContract.Presenter {
    /**
     * Download callbacks post their view updates through this handler, so those updates run on the
     * main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageMessage message;
    private DownloadOperationListener downloadListener;

    public PreviewImgPresenter(PreviewImgContract.View view) {
        super(view);
        view.setPresenter(this);
    }

    @Override
    public void bindMessage(ImageMessage imageMsg) {
        this.message = imageMsg;
    }

    @Override
    public void start() {
        view.showLoading(true);
        String local = getFilePath();
        if (!TextUtils.isEmpty(local) && FileUtils.exists(local)) {
            view.showThumbnail(local, true);
            view.showImage(local);
            return;
        }
        String url = message.getImageUrl();
        if (TextUtils.isEmpty(url)) {
            view.showLoading(false);
            view.showLoadFailed();
            return;
        }
        view.showThumbnail(url, false);
        if (!url.startsWith("http")) {
            // a content or file URI is read where it is
            view.showImage(url);
            return;
        }
        // Each message gets its own target, and the listener compares against it to ignore
        // callbacks for other downloads.
        String target = IMClient.getInstance().getMediaFolder(4) + message.getMsgUuid();
        downloadListener = new DownloadOperationListener() {
            @Override
            public void onProgress(String url, String localPath, int percent) {
            }

            @Override
            public void onSuccess(String downloaded, String localPath) {
                if (target.equals(localPath)) {
                    mainHandler.post(() -> {
                        // Storing the path makes getFilePath return it, so a later start shows the
                        // file without downloading again.
                        message.setPath(localPath);
                        // The view may be gone, or its activity closed, by the time the post runs.
                        if (view != null && !view.isActivityInvalid()) {
                            view.showImage(localPath);
                        }
                    });
                }
            }

            @Override
            public void onStatusChanged(String url, String localPath, int status) {
            }

            @Override
            public void onFailure(String failed, String localPath, int code, String reason) {
                if (target.equals(localPath)) {
                    mainHandler.post(() -> {
                        if (view != null && !view.isActivityInvalid()) {
                            view.showLoading(false);
                            view.showLoadFailed();
                        }
                    });
                }
            }
        };
        // The listener is registered before the download starts, so no callback for it is missed.
        IMClient.getInstance().registerDownloadListener(downloadListener);
        IMClient.getInstance().addMessageDownload(message, url, target, 4);
    }

    @Override
    public ImageMessage getMessage() {
        return message;
    }

    /**
     * The picture's local file; none until it is fetched.
     */
    @Override
    public String getFilePath() {
        return message == null ? null : message.getPath();
    }

    @Override
    public void destroy() {
        if (downloadListener != null) {
            IMClient.getInstance().unregisterDownloadListener(downloadListener);
        }
        // Pending posts are removed, so no view update runs after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        super.destroy();
    }
}
