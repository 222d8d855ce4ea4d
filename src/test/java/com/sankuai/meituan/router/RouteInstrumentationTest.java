package com.sankuai.meituan.router;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sankuai.meituan.router.config.RouteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RouteInstrumentationTest {

    @Test
    public void launchOfConfiguredSourceIsRewrittenToTarget() {
        Application app = RuntimeEnvironment.getApplication();
        RouteConfig config = new RouteConfig();
        config.activity = new RouteConfig.Config_Activity();
        config.activity.src = "com.example.OldPage";
        config.activity.target = "app://www.example.com/new?from=router";
        config.params = Collections.singletonMap("id", "{poiId}");
        RouteInstrumentation instrumentation = new RouteInstrumentation(app, () -> Collections.singletonList(config));

        Intent intent = new Intent().setComponent(new ComponentName(app, "com.example.OldPage")).putExtra("poiId", "42");
        instrumentation.execStartActivity(app, null, null, (Activity) null, intent, -1, null);

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("app://www.example.com/new?from=router&id=42", started.getDataString());
    }
}
