/*
 * Opens AuthActivity with the extras a caller passes, then checks two things through its
 * Robolectric shadow. The activity must start the identity app with the caller's bizSeq and orgId.
 * The answer delivered back through onNewIntent must come out as an OK result carrying the auth
 * data. A pause and resume with no answer in between must end the activity as cancelled.
 */
package com.meituan.android.yoda;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meituan.android.yoda.activity.AuthActivity;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The third-party identity check's activity, opened as the auth page's verify button opens it: it
 * asks the identity app, and the app's answer goes back to the page as its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class AuthActivityTest {

    /**
     * Builds an explicit intent for AuthActivity inside the application's package. setup() then
     * runs create, start and resume, so the activity has already made its outgoing request when
     * this returns.
     */
    private ActivityController<AuthActivity> open() {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication().getPackageName(), AuthActivity.class.getName());
        intent.putExtra("orgId", "00000001");
        intent.putExtra("appId", "0001");
        intent.putExtra("type", 0);
        intent.putExtra("bizSeq", "req-42");
        return Robolectric.buildActivity(AuthActivity.class, intent).setup();
    }

    @Test
    public void asksTheIdentityAppAndHandsItsAnswerBack() {
        ActivityController<AuthActivity> controller = open();
        ShadowActivity shadow = shadowOf(controller.get());

        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        Intent asked = shadow.getNextStartedActivity();
        // The request has to target the identity app's package and pass the caller's bizSeq and
        // orgId through unchanged.
        assertEquals("cn.cyberIdentity.certification", asked.getPackage());
        assertEquals("req-42", asked.getStringExtra("bizSeq"));
        assertEquals("00000001", asked.getStringExtra("orgId"));

        Intent answer = new Intent().putExtra("resultCode", "C0000000").putExtra("idCardAuthData", "data");
        // The identity app's answer is delivered to the running activity as a new intent, the way
        // a singleTop or singleTask return arrives.
        controller.newIntent(answer);

        // Once the answer is handed on, the activity finishes at once, with RESULT_OK and the
        // idCardAuthData extra copied into its result intent.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("data", shadow.getResultIntent().getStringExtra("idCardAuthData"));
    }

    @Test
    public void backWithoutAnAnswerEndsAsCancelled() {
        ActivityController<AuthActivity> controller = open();
        // A pause and resume with no new intent in between stands for the user coming back from
        // the identity app without an answer.
        controller.pause().resume();

        assertTrue(controller.get().isFinishing());
        // That return alone finishes the activity, with RESULT_CANCELED as its result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }
}
