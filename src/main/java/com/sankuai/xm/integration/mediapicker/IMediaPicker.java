package com.sankuai.xm.integration.mediapicker;

import android.content.Context;

import com.sankuai.xm.base.callback.Callback;

import java.util.List;

/**
 * Lets the user pick images and videos; the picked media come back through the callback.
 */
public interface IMediaPicker {
    void pickMedia(Context context, MediaPickParams params, Callback<List<MediaResult>> callback);
}
