package com.sankuai.xm.integration.mediapreviewer;

import android.content.Context;

import java.util.List;

/**
 * Shows the media of a chat message full screen.
 */
public interface IMediaPreviewer {
    void startPreview(Context context, PreviewParams params, List<MediaInfo> mediaInfos);
}
