package com.meituan.metrics;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.boot.safemode.LaunchDefendEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The safe mode screen (the manifest's activity that the launch defender's instrumentation puts
 * in place of the launched one) shows the env's layout and texts, the circles first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeModeActivityTest {

    @Test
    public void safeModeReplacesTheLaunchedActivityWithItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the app's start does (CommonApplication.attachBaseContext)
        SaContext.init(new SaConfig().setContext(app).setScheme("shuguopai").setVersionName("1.0.0"));
        LaunchDefender.getInstance().init(app, new LaunchDefendEnv(app));
        // the activity SafeModeInstrumentation.newActivity creates in place of the launched one
        Intent launch = new Intent().setClassName(app, "com.sankuai.saas.foundation.boot.SplashActivity");
        SafeModeActivity screen = Robolectric.buildActivity(SafeModeActivity.class, launch).setup().get();
        assertEquals(SafeModeText.mainText, ((TextView) screen.findViewById(R.id.safe_mode_text)).getText().toString());
        assertTrue(SafeModeText.mainText.length() > 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.safe_mode_circle_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.safe_mode_btn_restart).getVisibility());
    }
}
