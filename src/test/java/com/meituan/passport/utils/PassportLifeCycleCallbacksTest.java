/*
 * Checks the signed-out account-config sync end to end against a local pike server. setUp puts the
 * Robolectric application into both singletons before any passport code runs. The test turns the
 * switch on through HornConfigs, calls onForeground directly, and waits for the topic frame the
 * client sends. It then pushes a message carrying version "2", waits for the client's answer
 * naming the same message id, and finally feeds the version-2 settings until
 * LoginDynamicConfigUtil reports them.
 */
package com.meituan.passport.utils;

import android.app.Application;

import com.dianping.sdk.pike.PikeServer;
import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.UserCenter;
import com.meituan.passport.service.PassportServicesTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Passport coming to the foreground signed out (nothing in this app registers these
 * callbacks): with the account switch on, it syncs the account-config topic on the pike server;
 * a version pushed there is answered and has the sign-in settings fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class PassportLifeCycleCallbacksTest {

    /**
     * Records every frame it receives in `received` and can push frames to the client; a fresh
     * server is made for each test.
     */
    private PikeServer pikeServer;

    @Before
    public void setUp() throws Exception {
        // Both singletons get the same application, because the passport code reads its context
        // back through ContextSingleton, as the login check below does.
        Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.setContext(app);
        ApplicationSingleton.setApplication(app);
        pikeServer = new PikeServer();
    }

    @After
    public void tearDown() throws Exception {
        // Closing it here keeps one test's server from outliving its method.
        pikeServer.close();
    }

    @Test
    public void aPushedConfigVersionIsAnsweredAndHasTheSettingsFetched() throws Exception {
        assertTrue(!UserCenter.getInstance(ContextSingleton.getContext()).isLogin());
        // The switch value is a JSON object string whose boolean field turns the sync on.
        HornConfigs.put("android_user_account_config_switch", "{\"user_account_config_switch\":true}");

        PassportLifeCycleCallbacks.getInstance().onForeground();

        // The received log is the failure message, so a failing run shows which frames did arrive
        // instead of the expected one.
        assertTrue(pikeServer.received.toString(), pikeServer.awaitReceived(
                "101 {\"b\":\"pike.account.compass\",\"t\":\"account_config_change_notify\",\"o\":0,\"a\":0}"));
        // Message id m-1 and the topic are what the client's answer must repeat.
        JSONObject push = new JSONObject().put("b", "pike.account.compass").put("m", "m-1")
                .put("tp", "account_config_change_notify").put("ao", 1);
        // The body bytes "2" are the config version being pushed.
        pikeServer.send(104, 0, push.toString(), "2".getBytes(StandardCharsets.UTF_8));

        assertTrue(pikeServer.awaitReceived("37 {\"m\":\"m-1\",\"s\":1,\"b\":\"pike.account.compass\"}"));
        // The refresh asks the config server, which delivers the settings at version 2.
        for (int i = 0; i < 50 && !"2".equals(LoginDynamicConfigUtil.getInstance().getVersion()); i++) {
            // This is re-put every 100 ms for up to 50 rounds (about 5 s), so the version-2
            // settings are present whenever the asynchronous refresh reads them; sms_login's value
            // is itself a JSON string, hence the escaped quotes.
            HornConfigs.put(LoginDynamicConfigUtil.HORN_TYPE, "{\"version\":\"2\",\"sms_login\":\"{\\\"len\\\":6}\"}");
            Thread.sleep(100);
        }
        // This gives one last bounded wait in case the loop ran out before the version changed.
        PassportServicesTest.waitFor(() -> "2".equals(LoginDynamicConfigUtil.getInstance().getVersion()));
        assertEquals("2", LoginDynamicConfigUtil.getInstance().getVersion());
        // The nested config comes back as its inner JSON text, not parsed.
        assertEquals("{\"len\":6}", LoginDynamicConfigUtil.getInstance().getConfig("sms_login"));
    }
}
