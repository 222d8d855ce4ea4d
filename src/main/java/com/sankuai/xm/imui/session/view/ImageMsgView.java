/*
 * Image message row. bind uses a local file uri when the message has a path, else its url, with
 * the default image as placeholder and error image. A tap caches every message the presenter holds
 * in PreviewRepo under a key for the chat, then opens the media previewer at the tapped uuid under
 * the same key. With no previewer registered or no presenter set, a tap does nothing.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.PreviewRepo;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.SessionContract;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.mediapreviewer.IMediaPreviewer;
import com.sankuai.xm.integration.mediapreviewer.PreviewParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The row of an image message: the image, from its local file while there is one, else from its
 * url. A tap opens the app's media previewer (the SDK's integration point) at it, paging through
 * the images of the chat.
 */
public class ImageMsgView extends MediaMsgView<ImageMessage, IExtraAdapter<ImageMessage>> {
    private ImageView imageView;
    /**
     * Source of the chat's messages for the preview; set from outside.
     */
    private SessionContract.Presenter presenter;

    public ImageMsgView(Context context) {
        this(context, null);
    }

    public ImageMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPresenter(SessionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onContentClick(View v) {
        IMediaPreviewer previewer = ProxyManager.getProxy(ProxyManager.MEDIA_PREVIEWER_KEY);
        if (previewer == null || presenter == null) {
            return;
        }
        List<IMMessage> messages = new ArrayList<>();
        // All messages are collected, not only images; startPreview below is given an empty list,
        // so this cache is where the messages are handed over.
        for (UIMessage message : presenter.getMessages()) {
            messages.add(message.getMessage());
        }
        SessionContext sessionContext = SessionContext.from(getContext());
        PreviewParams params = new PreviewParams();
        params.msgUuid = currentMessage.getUuid();
        // The session's key string when the row sits in a session context, else the tapped
        // message's uuid; one key serves both the cache and the params.
        params.chatActivityId = sessionContext == null ? currentMessage.getUuid() : sessionContext.getSessionId().toKeyString();
        // Cached before the preview starts, so the list is in place under the key when the
        // previewer opens.
        PreviewRepo.getInstance().cacheImages(params.chatActivityId, messages);
        previewer.startPreview(getContext(), params, Collections.emptyList());
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_image_msg;
    }

    @Override
    protected void bindViews(View contentView, UIMessage<ImageMessage> message) {
        imageView = (ImageView) contentView;
    }

    @Override
    public void bind(UIMessage<ImageMessage> message) {
        super.bind(message);
        ImageMessage image = message.getMessage();
        String source = !TextUtils.isEmpty(image.getPath()) ? Uri.fromFile(new File(image.getPath())).toString() : image.getImageUrl();
        // Reset first so a reused row never keeps the previous message's image; it stays default
        // when there is no source.
        imageView.setImageResource(R.drawable.xm_sdk_img_default);
        if (!TextUtils.isEmpty(source)) {
            ImageLoader.load(Uri.parse(source)).placeholder(R.drawable.xm_sdk_img_default)
                    .error(R.drawable.xm_sdk_img_default).into(imageView);
        }
    }
}
