package com.sankuai.saas.biz.account.trantor;

import android.app.Application;
import android.content.Intent;

import com.sankuai.saas.biz.account.trantor.component.Conditions;
import com.sankuai.saas.biz.account.trantor.ui.LoginActivity;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.mrn.ui.MRNActivity;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account bundle as the app starts it once the agreement is accepted: its activator, named in
 * the service table, registers the account service; with no user signed in, the login condition
 * refuses and a login request opens the login page, and the bundle config's route opens the
 * account login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class AccountBundleTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void noUserLoginOpensTheLoginPageAndTheRouteTheLoginScreen() {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        assertFalse(accountService.isLogin());
        assertFalse(Conditions.checkLogin(null));

        accountService.login();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MRNActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.toUri(0), started.toUri(0).contains("shuguopaiAccount"));

        BundlePlatform.route(app, "account/login");
        ShadowLooper.idleMainLooper();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
