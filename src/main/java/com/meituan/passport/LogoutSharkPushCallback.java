/*
 * Listens for pushes on the device-logout topic. When a message's user ID matches the logged-in
 * user, it logs that user out and shows the message as a centered long toast. The constructor
 * registers this object as the lifecycle listener, so onBackground and onForeground keep the
 * inBackground flag. That flag decides whether the toast shows at once or waits in toastMessage
 * until the next onForeground.
 */
package com.meituan.passport;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dianping.sharkpush.SharkPushRequest;
import com.google.gson.Gson;
import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.utils.PassportLifeCycleCallbacks;

import java.nio.charset.Charset;

public class LogoutSharkPushCallback implements SharkPushRequest.PushCallback, PassportLifeCycleCallbacks.IPassportLifeCycleListener {
    public static final String USER_DEVICE_LOGOUT_TOPIC = "user_device_logout";

    private Context context;
    private boolean inBackground;
    /**
     * Set when a matching message arrives in the background. Only the latest message is kept,
     * because toastMessage is overwritten by each later one.
     */
    private boolean pendingToast;
    private String toastMessage;

    public LogoutSharkPushCallback(Context context) {
        this.context = context;
        PassportLifeCycleCallbacks.getInstance().setListener(this);
    }

    private void showToast(Context context, String str) {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onForeground() {
        inBackground = false;
        if (pendingToast) {
            // 回到前台时展示在后台期间收到的提示
            showToast(context, toastMessage);
            pendingToast = false;
        }
    }

    @Override
    public void onReceive(String topic, byte[] msg) {
        // Messages on other topics, or any that arrive while no user is logged in, are ignored.
        if (TextUtils.equals(topic, USER_DEVICE_LOGOUT_TOPIC) && UserCenter.getInstance(context).isLogin()) {
            String raw = new String(msg, Charset.forName("UTF-8"));
            Gson gson = new Gson();
            UserDeviceLogoutMessage userDeviceLogoutMessage = gson.fromJson(raw, UserDeviceLogoutMessage.class);
            // A null parse result or missing data is dropped, and a message for another user ID
            // leaves the current user logged in.
            if (userDeviceLogoutMessage != null && userDeviceLogoutMessage.data != null && userDeviceLogoutMessage.data.userId == UserCenter.getInstance(context).getUserId()) {
                if (!inBackground) {
                    showToast(context, userDeviceLogoutMessage.data.message);
                    pendingToast = false;
                } else {
                    pendingToast = true;
                    toastMessage = userDeviceLogoutMessage.data.message;
                }
                // Logout runs whether the toast was shown now or deferred.
                LogoutInfo logoutInfo = new LogoutInfo("com.meituan.passport", new LogoutInfo.DefaultData("user too many devices"), null);
                UserCenter.getInstance(context).negativeLogout(logoutInfo, null);
            }
        }
    }

    @Override
    public void onBackground() {
        inBackground = true;
    }

    @Override
    public void onError(String topic, int errCode, String errMsg) {

    }

    public static class UserDeviceLogoutMessage {
        public String description;
        public String type;
        public Data data;

        public static class Data {
            public long userId;
            public String message;
        }
    }
}
