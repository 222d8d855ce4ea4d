/*
 * Two tests call RouteInstrumentation.execStartActivity directly, with the application as context,
 * and read the launched intent from the shadow application. In the first, a RouteConfig from the
 * supplier lambda rewrites a launch of a configured activity to its target URI, with parameters
 * filled in from the intent's extras. In the second, a launch of a URI that a registered
 * PageRouteHandler claims goes to ArbiterLoadingActivity. Building that activity enters the
 * handler and then finishes the page.
 */
package com.sankuai.meituan.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.meituan.router.config.RouteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteInstrumentationTest {

    @Test
    public void launchOfConfiguredSourceIsRewrittenToTarget() {
        Application app = RuntimeEnvironment.getApplication();
        RouteConfig config = new RouteConfig();
        config.activity = new RouteConfig.Config_Activity();
        config.activity.src = "com.example.OldPage";
        config.activity.target = "app://www.example.com/new?from=router";
        // The placeholder "{poiId}" is filled from the intent extra of the same name.
        config.params = Collections.singletonMap("id", "{poiId}");
        // The second argument supplies the route configs, here a list holding only this one.
        RouteInstrumentation instrumentation = new RouteInstrumentation(app, () -> Collections.singletonList(config));

        Intent intent = new Intent().setComponent(new ComponentName(app, "com.example.OldPage")).putExtra("poiId", "42");
        // The remaining arguments are null, with a request code of -1; only the context and the
        // intent matter here.
        instrumentation.execStartActivity(app, null, null, (Activity) null, intent, -1, null);

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("app://www.example.com/new?from=router&id=42", started.getDataString());
    }

    @Test
    public void launchOfAHandlersRouteOpensTheLoadingPageWhichEntersTheHandler() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> entered = new ArrayList<>();
        // The handler claims the route key without a query, yet the launched URI has "?id=7", so
        // matching ignores the query.
        RouteInstrumentation.registerHandler(new PageRouteHandler() {
            @Override
            protected String[] getRouteKeys() {
                return new String[]{"app://www.example.com/route"};
            }

            @Override
            protected void onRouteEnter(Activity context, Intent routeIntent) {
                entered.add(routeIntent);
                // The super call keeps the handler's default entry behaviour after the intent is
                // recorded.
                super.onRouteEnter(context, routeIntent);
            }
        });
        // No configs are given, so only the registered handler can redirect this launch.
        RouteInstrumentation instrumentation = new RouteInstrumentation(app, Collections::emptyList);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://www.example.com/route?id=7"));
        instrumentation.execStartActivity(app, null, null, (Activity) null, intent, -1, null);

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        // The started intent must resolve through the manifest to ArbiterLoadingActivity.
        assertEquals(ArbiterLoadingActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        // Creating the loading page enters the handler with the original URI, query included, and
        // the page then finishes itself.
        Activity page = Robolectric.buildActivity(ArbiterLoadingActivity.class, started).setup().get();
        assertEquals("app://www.example.com/route?id=7", entered.get(0).getDataString());
        assertTrue(page.isFinishing());
    }
}
