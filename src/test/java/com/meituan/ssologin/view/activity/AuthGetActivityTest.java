/*
 * Drives AuthGetActivity through its static start method from a plain host, passing an account
 * name and the allowed ways face and smsCode. The screen is then built from the recorded intent.
 * The tests check the action label for each way and that the switch button moves between the two.
 * They check that the SMS action opens VerifyAccountAndPhoneActivity with the account and target
 * 0. They also check that the more menu's dialog items lead to the same screen with target 1, or
 * to a mailto SENDTO intent.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.ssologin.HostType;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The authorised sign-in screen as its start method opens it: it leaves out the current way, switches to the one left
 * and asks for an SMS code for the account; its menu leads to the forgotten-password page and the helpdesk's mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class AuthGetActivityTest {

    private AuthGetActivity open(int type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The ways are copied into an ArrayList, so the screen receives a resizable list rather
        // than the fixed-size one from Arrays.asList. The null leaves an optional argument out.
        AuthGetActivity.start(host, type, "zhangsan", null, new ArrayList<>(Arrays.asList("face", "smsCode")));
        Intent started = shadowOf(host).getNextStartedActivity();
        // The screen is built from the exact intent start produced, so the test sees the extras
        // start put there.
        return Robolectric.buildActivity(AuthGetActivity.class, started).setup().get();
    }

    private static void clickItem(String text) {
        // Looks only at the direct children of the latest dialog's content view and compares
        // trimmed text. It throws when no child matches, so a missing menu item fails at the
        // click.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().trim().equals(text)) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void faceScreenSwitchesToSmsAndAsksForTheCode() {
        AuthGetActivity screen = open(AuthGetActivity.TYPE_FACE);
        Button action = screen.findViewById(R.id.mActionBtn);
        assertEquals("zhangsan", ((TextView) screen.findViewById(R.id.mAccountText)).getText().toString());
        assertEquals("刷脸登录", action.getText().toString());

        screen.findViewById(R.id.mSwitchAuthBtn).performClick();
        // One press changes the action label to the code request.
        assertEquals("获取验证码", action.getText().toString());
        action.performClick();
        Intent verify = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerifyAccountAndPhoneActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("zhangsan", verify.getStringExtra(VerifyAccountAndPhoneActivity.INTENT_KEY_ACCOUNT));
        // The default of -1 keeps a missing target extra from passing as 0.
        assertEquals(0, verify.getIntExtra(VerifyAccountAndPhoneActivity.INTENT_KEY_TO, -1));
    }

    @Test
    public void switchingAgainGoesBackToFace() {
        AuthGetActivity screen = open(AuthGetActivity.TYPE_FACE);
        Button action = screen.findViewById(R.id.mActionBtn);
        View switchButton = screen.findViewById(R.id.mSwitchAuthBtn);

        // With two ways in the list, two presses bring back the face label.
        switchButton.performClick();
        switchButton.performClick();
        assertEquals("刷脸登录", action.getText().toString());
    }

    @Test
    public void menuLeadsToForgottenPasswordAndTheHelpdeskMail() {
        // A complete agent, with default contacts added, is built before the screen opens.
        new SsoLoginAgent.Builder().setClientId("store-app").setAppName("fe.epassport").setHostAppId2(1)
                .setHostType(HostType.TEST).addDefaultContacts().build(RuntimeEnvironment.getApplication());
        AuthGetActivity screen = open(AuthGetActivity.TYPE_SMS_CODE);

        // Each press of the more button shows a new dialog, and clickItem always reads the most
        // recent one.
        screen.findViewById(R.id.mMoreBtn).performClick();
        clickItem(screen.getString(R.string.forget_pass));
        Intent forget = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerifyAccountAndPhoneActivity.class.getName(), forget.getComponent().getClassName());
        assertEquals(1, forget.getIntExtra(VerifyAccountAndPhoneActivity.INTENT_KEY_TO, -1));

        screen.findViewById(R.id.mMoreBtn).performClick();
        // Feedback opens a further dialog, and the mail item is picked from it. The mail intent is
        // checked only by its action and URI scheme.
        clickItem(screen.getString(R.string.feed_back));
        clickItem(screen.getString(R.string.send_mail_to_6000));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
