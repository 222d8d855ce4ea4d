/*
 * Describes an audio clip to play, named by file name or file URL, together with playback options
 * held in AudioExtInfo. create builds a bean from a file name alone, with a random id, frequency
 * 1, interval 0 and priority 0. parse reads a bridge map and requires a name or a URL. It takes
 * each option from the map only when the key holds the expected type, and otherwise uses a
 * default.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.UUID;

public class PlayBean {

    public String fileName;

    public String fileUrl;

    public AudioExtInfo extInfo;

    public static PlayBean create(@NonNull String fileName) {
        final PlayBean bean = new PlayBean();

        bean.fileName = fileName;
        bean.extInfo = new AudioExtInfo.Builder().setId(UUID.randomUUID().toString())
                .setFrequency(1)
                .setInterval(0)
                .setPriority(0)
                .build();
        return bean;
    }

    public static PlayBean parse(ReadableMap readableMap) {
        final PlayBean bean = new PlayBean();
        bean.fileName = readableMap.hasKey("fileName") ?
                readableMap.getString("fileName") : null;

        bean.fileUrl = readableMap.hasKey("fileUrl") ?
                readableMap.getString("fileUrl") : null;

        // Passes when at least one of the two strings is non-empty. An empty string counts as
        // unset, so {"fileName": ""} with no fileUrl fails the check.
        Preconditions.checkStateWithMessage(
                !TextUtils.isEmpty(bean.fileName) || !TextUtils.isEmpty(bean.fileUrl),
                "the file name or file url must set one");
        final AudioExtInfo.Builder builder = new AudioExtInfo.Builder();

        // The type check means a wrongly typed value, such as a numeric id, is not read at all and
        // the default is used instead.
        if (readableMap.hasKey("id") && readableMap.getType("id") == ReadableType.String) {
            builder.setId(readableMap.getString("id"));
        } else {
            // The "-inner" suffix makes ids generated here distinguishable from ids supplied by
            // the caller.
            builder.setId(UUID.randomUUID().toString() + "-inner");
        }

        if (readableMap.hasKey("priority") && readableMap.getType("priority") == ReadableType.Number) {
            builder.setPriority(readableMap.getInt("priority"));
        } else {
            builder.setPriority(0);
        }

        if (readableMap.hasKey("frequency") && readableMap.getType("frequency") == ReadableType.Number) {
            builder.setFrequency(readableMap.getInt("frequency"));
        } else {
            builder.setFrequency(1);
        }

        if (readableMap.hasKey("interval") && readableMap.getType("interval") == ReadableType.Number) {
            // The interval is read as a double and truncated, so 1500.9 becomes 1500. Without the
            // key the default is 2000, unlike create, which uses 0.
            builder.setInterval((long) readableMap.getDouble("interval"));
        } else {
            builder.setInterval(2000);
        }

        bean.extInfo = builder.build();
        return bean;
    }
}
