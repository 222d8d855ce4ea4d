package com.meituan.passport;

import android.app.Application;

import com.meituan.android.risk.mtretrofit.utils.PassportUtils;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user center holds the signed-in user: one stored by an earlier run is held from the start,
 * a new sign-in or update replaces it and is published, and the risk SDK, which finds the user
 * center by its class name, reads the held user's token and id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class UserCenterTest {

    private static User user(long id, String token) {
        User user = new User();
        user.id = id;
        user.token = token;
        return user;
    }

    @Test
    public void holdsTheStoredUserThenEachSignInAndUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // The host app sets the context at its start, as the app's CommonApplication does.
        ContextSingleton.setContext(app);
        // An earlier run left a signed-in user behind.
        SSOSharePrefrenceHelper.saveUser(app, user(7, "token-7"));

        UserCenter userCenter = UserCenter.getInstance(app);
        assertTrue(userCenter.isLogin());
        assertEquals(7, userCenter.getUserId());
        com.meituan.android.risk.mtretrofit.bean.User seen = PassportUtils.getPassportUser(app, 0);
        assertEquals("token-7", seen.token);
        assertEquals("7", seen.userId);

        List<UserCenter.LoginEvent> events = new ArrayList<>();
        userCenter.eventPublishSubject.subscribe(events::add);
        userCenter.loginSuccess(user(8, "token-8"), 200);
        userCenter.updateUserInfo(user(8, "token-8b"));

        assertEquals(2, events.size());
        assertEquals(UserCenter.LoginEventType.login, events.get(0).type);
        assertEquals(UserCenter.LoginEventType.update, events.get(1).type);
        assertEquals("token-8b", userCenter.getToken());
        assertEquals("token-8b", PassportUtils.getPassportUser(app, 0).token);
        // Stored for the next run.
        assertEquals("token-8b", PassportUserInfoProvider.getUserFromPersistence(app).token);
    }
}
