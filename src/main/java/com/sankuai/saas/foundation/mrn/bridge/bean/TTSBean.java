/*
 * Describes a text-to-speech request: the text to speak plus the same kind of playback options
 * used for audio clips. parse rejects missing or empty text. It then sets id, priority, frequency
 * and interval from the map when each key holds the expected type. Otherwise it falls back to a
 * generated id, 0, 1 and 2000.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.UUID;

public class TTSBean {

    public String text;

    public AudioExtInfo extInfo;

    public static TTSBean parse(ReadableMap readableMap) {
        final TTSBean bean = new TTSBean();
        bean.text = readableMap.hasKey("text") ? readableMap.getString("text") : null;
        // A missing key and an empty string both fail here, because either way the text is empty
        // or null.
        Preconditions.checkStateWithMessage(!TextUtils.isEmpty(bean.text), "the text can not empty");
        final AudioExtInfo.Builder builder = new AudioExtInfo.Builder();

        // A non-string id is ignored and a random UUID with the "-inner" suffix is used instead.
        if (readableMap.hasKey("id") && readableMap.getType("id") == ReadableType.String) {
            builder.setId(readableMap.getString("id"));
        } else {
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
            // The double is truncated toward zero, so an interval of 800.6 becomes 800
            // milliseconds.
            builder.setInterval((long) readableMap.getDouble("interval"));
        } else {
            builder.setInterval(2000);
        }

        bean.extInfo = builder.build();
        return bean;
    }
}
