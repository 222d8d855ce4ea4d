package com.sankuai.scsx.common;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.saas.biz.account.trantor.ui.LoginActivity;
import com.sankuai.saas.biz.account.trantor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native login page as a finger uses it: a tap on 记住密码 reaches the panel that holds it and
 * toggles its box; the close icon is not the password eye, and the page's title is the app's label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class LoginPageTapTest {

    @Test
    public void aTapOnTheRememberTextTogglesItsBox() {
        new AppHost(new File("screens-test")).run(null, Collections.singletonList("同意"), 8);
        List<AppHost.Screen> screens = new AppHost(new File("screens-test"))
                .run("shuguopai://account/login", Arrays.asList("记住密码"), 8);
        Activity login = screens.get(screens.size() - 1).activity;
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(((CheckBox) login.findViewById(R.id.remember_icon)).isChecked());

        assertNotEquals(shadowOf(((ImageView) login.findViewById(R.id.show_password_btn)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) login.findViewById(R.id.close_img)).getDrawable()).getCreatedFromResId());
        assertEquals(login.getApplicationInfo().loadLabel(login.getPackageManager()).toString(),
                ((TextView) login.findViewById(R.id.app_name)).getText().toString());
    }
}
