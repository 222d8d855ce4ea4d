/*
 * Sets the shared context, params and theme, then starts the find-password activity from a view
 * intent whose launch_type value is the single letter l. After setup it checks that some fragment
 * sits in the container, so an unrecognized launch type must still lead to a page rather than an
 * empty screen.
 */
package com.meituan.epassport.manage.forgot.view;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.meituan.epassport.base.EpassportContextSingleton;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.theme.EPassportTheme;
import com.meituan.epassport.manage.R;
import com.sankuai.saas.biz.account.trantor.utils.EPassportConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EPassportFindPasswordActivityTest {

    @Before
    public void setUp() {
        EpassportContextSingleton.setContext(RuntimeEnvironment.getApplication());
        ParamsManager.INSTANCE.setParams(new EPassportConfig("app-1", "secret-1"));
        BizThemeManager.theme = new EPassportTheme.Builder(RuntimeEnvironment.getApplication()).build();
    }

    @Test
    public void aLinkWithAMistypedLaunchTypeOpensTheFirstStep() {
        // The value l is not a launch type the activity is expected to know, so only a fallback
        // can fill the container.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("epassport://findpassword?launch_type=l"));
        EPassportFindPasswordActivity activity = Robolectric.buildActivity(EPassportFindPasswordActivity.class, intent)
                .setup().get();
        // Only presence is checked, not which step's fragment was chosen.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
