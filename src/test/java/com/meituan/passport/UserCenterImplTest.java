package com.meituan.passport;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import com.dianping.titans.utils.StorageUtil;
import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.pojo.User;
import com.meituan.passport.service.PassportServicesTest;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user center's handling (UserCenterImpl) as the user center starts it: a token not renewed
 * for 30 days is refreshed against the sign-in server at start; a web sign-in page's published
 * result signs its user in (or only updates it); a logout that the SDK decides drops the user and
 * empties the web pages' token cookie.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class UserCenterImplTest {

    private final Map<String, String> answers = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> forms = new ArrayList<>();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = PassportServicesTest.startServer(answers, paths, forms);
        app = RuntimeEnvironment.getApplication();
        ContextSingleton.setContext(app);
        ApplicationSingleton.setApplication(app);
        PassportConfig.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static User user(long id, String token) {
        User user = new User();
        user.id = id;
        user.token = token;
        return user;
    }

    private String tokenCookie() {
        return CookieManager.getInstance().getCookie("127.0.0.1");
    }

    @Test
    public void startRefreshesAnOldTokenThenWebLoginAndLogoutFollow() throws Exception {
        answers.put("/v3/account/token/refresh", "{\"data\":{\"success\":true,\"token\":\"token-new\"}}");
        // An earlier run left a user whose token was never renewed.
        SSOSharePrefrenceHelper.saveUser(app, user(7, "token-7"));

        UserCenter userCenter = UserCenter.getInstance(app);
        // The cookie is the refresh's last step.
        PassportServicesTest.waitFor(() -> tokenCookie() != null && tokenCookie().contains("token=token-new"));

        assertEquals("/v3/account/token/refresh", paths.get(0));
        assertEquals("token-7", forms.get(0).get("token"));
        assertFalse(forms.get(0).get("fingerprint").isEmpty());
        assertEquals("token-new", userCenter.getToken());
        assertEquals("token-new", PassportUserInfoProvider.getUserFromPersistence(app).token);
        assertTrue(tokenCookie().contains("token=token-new"));

        List<UserCenter.LoginEvent> events = new ArrayList<>();
        userCenter.eventPublishSubject.subscribe(events::add);

        // A web page that only refreshed the user's details publishes isLogin false.
        StorageUtil.putSharedValue(app, "Channel.Account.SetUserInfo", "{\"id\":9,\"token\":\"token-9\"}", 1);
        publishFromWebPage("{\"isLogin\":false}");
        assertEquals(UserCenter.LoginEventType.update, events.get(0).type);
        // A web sign-in page publishes isLogin true: its user is signed in.
        publishFromWebPage("{\"isLogin\":true}");
        assertEquals(UserCenter.LoginEventType.login, events.get(1).type);
        assertEquals(9, userCenter.getUserId());

        userCenter.negativeLogout(new LogoutInfo("com.meituan.passport", new LogoutInfo.DefaultData("user too many devices"), null), null);
        PassportServicesTest.waitFor(() -> !tokenCookie().contains("token-new"));

        assertFalse(userCenter.isLogin());
        assertEquals(UserCenter.LoginEventType.logout, events.get(2).type);
        assertNull(PassportUserInfoProvider.getUserFromPersistence(app));
        assertFalse(tokenCookie().contains("token-new"));
    }

    /** As the KNB publish bridge sends it: the page's action, in the app's package, its data as text. */
    private void publishFromWebPage(String data) throws InterruptedException {
        Intent intent = new Intent(UserCenter.ACTION_KNB_LOGIN).setPackage(app.getPackageName());
        intent.putExtra("data", data);
        app.sendBroadcast(intent);
        PassportServicesTest.waitFor(() -> true);
    }
}
