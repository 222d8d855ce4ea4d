/*
 * Tests the SSO login agent's builder and the screens its login opens, under Robolectric with a
 * shadow for the device files directory. A builder missing the client id or the host app id gives
 * null instead of an agent. For a built agent, startLoginActivity opens a screen that depends on
 * the global login pattern. Under pattern 2 it also depends on the select-account preference as it
 * stood when requestSelectAccountLogin was last called. The last test checks that clearing login
 * state empties the stored TGC.
 */
package com.meituan.ssologin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.TgcManager;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.activity.VerifyAccountAndPhoneActivity;
import com.meituan.ssologin.view.activity.VerifySMSAndPhoneActivity;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SSO agent as the e-passport SSO screen sets it up: a builder without client id or host app
 * id gives no agent; a complete one does, and its login, in the third-party pattern, opens the
 * SSO login screen for a result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class SsoLoginAgentTest {

    @Test
    public void builtAgentOpensTheLoginScreenForResult() {
        Application app = RuntimeEnvironment.getApplication();
        // Each of these builders lacks one of the two ids, so build returns null for both.
        assertNull(new SsoLoginAgent.Builder().setHostAppId2(1).build(app));
        assertNull(new SsoLoginAgent.Builder().setClientId("store-app").build(app));

        // The pattern is set before the agent is built. With pattern 1, the start below opens
        // JTLoginActivity.
        GlobalLoginPattern.setLoginPattern(1);
        SsoLoginAgent agent = new SsoLoginAgent.Builder()
                .setShowRegister(false)
                .setClientId("store-app")
                .setAppName("fe.epassport")
                .setHostAppId2(1)
                .setHostType(HostType.TEST)
                .build(app);
        assertNotNull(agent);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The two nulls leave optional arguments out. 10000 is the request code, and it must come
        // back unchanged on the recorded start.
        agent.startLoginActivity(host, null, null, 10000);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(JTLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10000, started.requestCode);
        // Building the started screen from its own intent checks that create, start and resume
        // with those extras do not throw.
        Robolectric.buildActivity(JTLoginActivity.class, started.intent).setup();
    }

    @Test
    @Config(application = Application.class)
    public void patternTwoOpensTheSmsScreenOnceSelectAccountIsOn() {
        GlobalLoginPattern.setLoginPattern(2);
        SsoLoginAgent agent = new SsoLoginAgent.Builder().setClientId("store-app").setAppName("fe.epassport")
                .setHostAppId2(1).setHostType(HostType.TEST).build(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // With the flag off, the request leaves this agent's start at the account-and-phone
        // screen. Each start is popped from the host's queue, so the second check sees only the
        // second start.
        QuickPreferences.getInstance().putBoolean("EnableSelectAccountLogin", false);
        agent.requestSelectAccountLogin();
        agent.startLoginActivity(host, null, null, 10000);
        assertEquals(VerifyAccountAndPhoneActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The same agent, built before either flag value was written, switches to the SMS screen
        // once the flag is on and the request is repeated. So the choice is not fixed when the
        // agent is built.
        QuickPreferences.getInstance().putBoolean("EnableSelectAccountLogin", true);
        agent.requestSelectAccountLogin();
        agent.startLoginActivity(host, null, null, 10000);
        assertEquals(VerifySMSAndPhoneActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    @Config(application = Application.class)
    public void clearedLoginStateForgetsTheTgc() {
        SsoLoginAgent agent = new SsoLoginAgent.Builder().setClientId("store-app").setAppName("fe.epassport")
                .setHostAppId2(1).setHostType(HostType.TEST).build(RuntimeEnvironment.getApplication());
        // A non-empty TGC is stored first, so the empty string after clearing shows the clear took
        // effect.
        TgcManager.getInstance().setTgc("tgc-1");

        agent.clearLoginState();
        assertEquals("", TgcManager.getInstance().getTgc());
    }
}
