/*
 * Drives the animated image preview. The constructor wires the view to this presenter, bindMessage
 * stores the message, and start picks a source for the view. The local path wins only when it is
 * set and the file exists; otherwise the image url is used, and with neither the view shows a load
 * failure. bindMessage must come before start.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.presenter;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.base.AbsBasePresenter;
import com.sankuai.xm.integration.mediapreviewer.preview.base.BasePreviewContract;

/**
 * Shows an animated image message in its preview page, from its local file where it has one,
 * else from its url.
 */
public class PreviewGifPresenter extends AbsBasePresenter<BasePreviewContract.View<BasePreviewContract.Presenter>>
        implements BasePreviewContract.Presenter {
    private ImageMessage message;

    public PreviewGifPresenter(BasePreviewContract.View<BasePreviewContract.Presenter> view) {
        super(view);
        view.setPresenter(this);
    }

    @Override
    public void bindMessage(ImageMessage imageMsg) {
        this.message = imageMsg;
    }

    @Override
    public void start() {
        String local = getFilePath();
        // For example, a stored path whose file was deleted falls back to the url.
        String source = !TextUtils.isEmpty(local) && FileUtils.exists(local) ? local : message.getImageUrl();
        if (TextUtils.isEmpty(source)) {
            view.showLoadFailed();
            return;
        }
        view.showImage(source);
    }

    @Override
    public ImageMessage getMessage() {
        return message;
    }

    @Override
    public String getFilePath() {
        // This returns null until a message is bound.
        return message == null ? null : message.getPath();
    }
}
