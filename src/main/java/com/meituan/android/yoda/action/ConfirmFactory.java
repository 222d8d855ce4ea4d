package com.meituan.android.yoda.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.activity.YodaConfirmActivity;

/**
 * Starts the verify pages of a verification whose page data Global holds: the pages open in the
 * SDK's own activity (YodaConfirmActivity), on top of the caller's.
 */
public final class ConfirmFactory {

    /** Starts the pages of a verification. */
    public interface IConfirm {
        /**
         * @param mode       the launch mode (0: the pages' own activity)
         * @param themeResId the pages' theme, -1 for the SDK's
         */
        void confirm(int mode, String requestCode, Context context, int themeResId,
                     @Nullable YodaResponseListener listener, @Nullable Bundle extra);
    }

    private static final IConfirm ACTIVITY_CONFIRM = (mode, requestCode, context, themeResId, listener, extra) -> {
        Intent intent = new Intent(context, YodaConfirmActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("request_code", requestCode);
        intent.putExtra("theme", themeResId);
        if (extra != null) {
            intent.putExtras(extra);
        }
        context.startActivity(intent);
    };

    private ConfirmFactory() {
    }

    /** The confirm for a verification's type; every type opens in the pages' activity. */
    public static IConfirm getConfirm(int type) {
        return ACTIVITY_CONFIRM;
    }
}
