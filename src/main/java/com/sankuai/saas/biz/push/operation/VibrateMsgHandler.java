/*
 * Vibrates the device once with the pushed vibratePattern of durations. It returns 0x1000 when the
 * device has no vibrator, and otherwise returns 0, even when the pattern is empty and nothing
 * vibrates.
 */
package com.sankuai.saas.biz.push.operation;

import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.push.model.PushMessage;

import rx.Observable;

/**
 * 震动消息，按vibratePattern调用{@link Vibrator#vibrate(long[], int)}。
 */
public final class VibrateMsgHandler implements IOperationHandler {

    static final String TYPE = "vibrate";

    /**
     * JSONArray转long数组，null时返回空数组。
     */
    private static long[] toLongArray(final JSONArray jsonArray) {
        // A missing array gives length 0, and each element is read as an int before being widened
        // to long.
        final int length = jsonArray == null ? 0 : jsonArray.size();
        final long[] longArray = new long[length];
        for (int i = 0; i < length; i++) {
            longArray[i] = jsonArray.getIntValue(i);
        }
        return longArray;
    }

    @Override
    public Observable<Integer> handle(@NonNull final JSONObject msgJson, @Nullable final PushMessage pushMessage) {
        final Context context = SaContext.getContext();
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return Observable.just(0x1000); // 设备不支持
        }
        final JSONArray jsonArray = msgJson.getJSONArray("vibratePattern");
        final long[] pattern = toLongArray(jsonArray);
        if (pattern.length > 0) {
            // Android treats the first value as a delay and the rest as alternating on and off
            // times. For example, [0,500,200,500] starts at once, vibrates 500 ms, pauses 200 ms,
            // then vibrates 500 ms; -1 plays the pattern only once.
            vibrator.vibrate(pattern, -1); // -1：不循环震动
        }
        return Observable.just(0);
    }

}
