/*
 * Launches the in-app media picking screen with an implicit intent and turns its result into
 * MediaResult objects for the caller. pickMedia encodes optional limits and types as extras and
 * starts the activity for a result through ActivityUtils. The anonymous callback then maps the
 * returned URI list or forwards the failure.
 */
package com.sankuai.xm.integration.mediapicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaPicker implements IMediaPicker {

    private static final String MEDIA_PICK_ACTION = "com.sankuai.xm.integration.mediaeditor.picchooser" +
            ".MediaPickActivity";

    @Override
    public void pickMedia(Context context, MediaPickParams params, final Callback<List<MediaResult>> callback) {
        Intent intent = new Intent(MEDIA_PICK_ACTION);
        intent.setType("image/*;video/*");
        // Restricting the intent to the app's own package means only a matching activity inside
        // this app can receive it.
        intent.setPackage(context.getPackageName());

        // Non-positive limit and size values are left out, so the extra is absent and the receiver
        // sees no value.
        if (params.limit > 0) {
            intent.putExtra("limit", params.limit);
        }

        if (params.maxNormalImageSize > 0) {
            intent.putExtra("max_size_normal_image", params.maxNormalImageSize);
        }

        if (params.supportMediaTypes != null) {
            // Media types travel as one string built from a list's toString, not as an array
            // extra.
            intent.putExtra("support_media_type", new ArrayList<>(Arrays.asList(params.supportMediaTypes)).toString());
        }

        ActivityUtils.startForResult(intent, new Callback<Intent>() {
            @Override
            public void onSuccess(Intent data) {
                handleResult(data);
            }

            @Override
            public void onFailure(int code, String reason) {
                if (callback != null) {
                    callback.onFailure(code, reason);
                }
            }

            void handleResult(Intent data) {
                if (callback == null) {
                    return;
                }

                // A missing or empty URI list yields null rather than an empty list in onSuccess.
                List<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                boolean isOriginImage = data.getBooleanExtra("isOriginImage", false);
                List<MediaResult> results = null;

                if (!CollectionUtils.isEmpty(uris)) {
                    results = new ArrayList<>(uris.size());
                    MediaResult result;
                    for (Uri uri : uris) {
                        // Every result gets the constructor argument 1 and the same isOriginImage
                        // flag, which is read once from the intent.
                        result = new MediaResult(uri, 1);
                        result.setOriginImage(isOriginImage);
                        results.add(result);
                    }
                }

                callback.onSuccess(results);
            }
        });

    }

}
