/*
 * Before each test, user 7 is signed in through the user center; the tests then feed a topic and
 * JSON bytes straight into the callback's onReceive. The first test shows that a wrong topic or
 * another user's id leaves the session alone and shows no toast, before a matching push signs the
 * user out. The second marks the app as backgrounded through the lifecycle singleton and checks
 * that the sign-out happens at once while the toast waits for onForeground.
 */
package com.meituan.passport;

import android.app.Application;

import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.PassportLifeCycleCallbacks;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user_device_logout push (nothing in this app subscribes it): a push for the
 * signed-in user signs them out and shows its message, at once in the foreground or when the app
 * comes back from the background; other topics and other users' pushes change nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class LogoutSharkPushCallbackTest {

    private Application app;
    private UserCenter userCenter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextSingleton.setContext(app);
        ApplicationSingleton.setApplication(app);
        userCenter = UserCenter.getInstance(app);
        User user = new User();
        user.id = 7;
        user.token = "token-7";
        // Every test starts with user 7 signed in, and the pushes are matched against that id.
        userCenter.loginSuccess(user, 200);
    }

    /**
     * The message is inserted into the JSON without escaping, so it must not contain quotes or
     * backslashes.
     */
    private static byte[] push(long userId, String message) {
        return ("{\"type\":\"logout\",\"data\":{\"userId\":" + userId + ",\"message\":\"" + message + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aPushForTheSignedInUserSignsThemOut() {
        LogoutSharkPushCallback callback = new LogoutSharkPushCallback(app);

        // Each of these pushes gets one part right: the right user on another topic, and the right
        // topic for user 8; neither may sign the user out or show a toast.
        callback.onReceive("other_topic", push(7, "elsewhere"));
        callback.onReceive(LogoutSharkPushCallback.USER_DEVICE_LOGOUT_TOPIC, push(8, "not you"));
        assertTrue(userCenter.isLogin());
        assertNull(ShadowToast.getLatestToast());

        callback.onReceive(LogoutSharkPushCallback.USER_DEVICE_LOGOUT_TOPIC, push(7, "signed in on another device"));

        assertFalse(userCenter.isLogin());
        assertEquals("signed in on another device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inTheBackgroundTheMessageWaitsForTheForeground() {
        LogoutSharkPushCallback callback = new LogoutSharkPushCallback(app);
        // The lifecycle instance is shared, so marking the app as backgrounded before the push
        // decides how the callback shows its message.
        PassportLifeCycleCallbacks.getInstance().onBackground();

        callback.onReceive(LogoutSharkPushCallback.USER_DEVICE_LOGOUT_TOPIC, push(7, "signed in on another device"));

        assertFalse(userCenter.isLogin());
        // The sign-out does not wait for the foreground; only the toast does, and it appears once
        // onForeground is called.
        assertNull(ShadowToast.getLatestToast());
        PassportLifeCycleCallbacks.getInstance().onForeground();
        assertEquals("signed in on another device", ShadowToast.getTextOfLatestToast());
    }
}
