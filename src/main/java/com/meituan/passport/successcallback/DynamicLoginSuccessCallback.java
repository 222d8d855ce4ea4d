/*
 * Handles a successful SMS sign-in by showing a toast when asked, then finishing the activity with
 * RESULT_OK and an intent carrying userId and token; the activity is held weakly, so a late
 * callback does not keep a closed screen alive.
 */
package com.meituan.passport.successcallback;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.User;

import java.lang.ref.WeakReference;

/**
 * Ends an SMS sign-in (or sign-up, action 3) where no caller takes the user: the screen closes
 * with the user's id and token as its result.
 */
public class DynamicLoginSuccessCallback implements SuccessCallBacks<User> {

    private final WeakReference<FragmentActivity> activityRef;
    private final int action;
    /**
     * On by default; setShowToast(false) closes the screen without a message.
     */
    private boolean showToast = true;

    public DynamicLoginSuccessCallback(FragmentActivity activity, int action) {
        this.activityRef = new WeakReference<>(activity);
        this.action = action;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public void onSuccess(User user) {
        FragmentActivity activity = activityRef.get();
        // A collected or closing activity, or a null user, ends the call with no result set and
        // the screen left open.
        if (activity == null || activity.isFinishing() || user == null) {
            return;
        }
        if (showToast) {
            // Action 3 picks the sign-up message, any other action the sign-in one.
            Toast.makeText(activity, action == 3 ? R.string.passport_signup_success : R.string.passport_login_success,
                    Toast.LENGTH_SHORT).show();
        }
        Intent data = new Intent();
        data.putExtra("userId", user.id);
        data.putExtra("token", user.token);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
