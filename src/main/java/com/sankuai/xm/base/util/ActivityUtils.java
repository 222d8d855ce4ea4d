package com.sankuai.xm.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.lifecycle.LifecycleService;

/**
 * Activity helpers of the SDK's base module.
 */
public class ActivityUtils {

    /**
     * Whether the activity is there and neither finishing nor destroyed.
     */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Starts the intent from the context (a page, or else in a new task); requestCode 0 or above
     * asks the page for a result. False when no activity takes it.
     */
    public static boolean startActivity(Context context, Intent intent, int requestCode) {
        if (context == null || !canResolveIntent(context, intent)) {
            return false;
        }
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }

    /**
     * Whether some activity takes the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return context != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Failure code when no page is in front to start from, or none takes the intent. */
    public static final int ERR_NOT_STARTED = -1;

    /**
     * Starts the intent's page from the page in front and hands its result to the callback: the
     * result's data when it is RESULT_OK, else a failure with the result code.
     */
    public static void startForResult(Intent intent, Callback<Intent> callback) {
        Activity top = LifecycleService.getInstance().getTopActivity();
        if (!(top instanceof FragmentActivity) || !isValid(top)) {
            callback.onFailure(ERR_NOT_STARTED, "no page in front");
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.callback = callback;
        ((FragmentActivity) top).getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * A fragment with no view that starts the page and hears its result, then goes.
     */
    public static class ResultFragment extends Fragment {
        private static final int REQUEST = 1;
        Intent intent;
        Callback<Intent> callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) {
                // Recreated by the system without its request: nothing to answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            try {
                startActivityForResult(intent, REQUEST);
            } catch (ActivityNotFoundException e) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                callback.onFailure(ERR_NOT_STARTED, "no page takes the intent");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST) {
                finish(resultCode, data);
            }
        }

        private void finish(int resultCode, Intent data) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(data == null ? new Intent() : data);
            } else {
                callback.onFailure(resultCode, "no result");
            }
        }
    }
}
