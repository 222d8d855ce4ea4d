/*
 * Boots the app through InitManager, then follows two robust routes with
 * BundlePlatform.routeObservable and checks the activity each one starts. Each route is subscribed
 * to, the main looper is idled so it runs, and the started intent is taken from Robolectric's
 * record of started activities. The patch list intent is then built into a real activity so its
 * empty row can be read.
 */
package com.sankuai.saas.foundation.robust;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meituan.robust.dev.PatchListActivity;
import com.meituan.robust.dev.R;
import com.meituan.robust.dev.RobustDevConfigActivity;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hot-patch debug jobs as the app joins them: the robust routes open the patch settings screen
 * and the patch list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class RobustTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as after the agreement is accepted
        InitManager.getInstance().init((CommonApplication) app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void robustRoutesOpenThePatchScreens() {
        List<Integer> results = new ArrayList<>();
        // The route's observable emits int results into the list; the config route's first
        // emission must be 1.
        BundlePlatform.routeObservable(app, "shuguopai://robust/config").subscribe(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, (int) results.get(0));
        // getNextStartedActivity takes the intents in order, so this is the first one the routes
        // started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RobustDevConfigActivity.class.getName(), started.getComponent().getClassName());

        // the patch list: no patch was fetched, so it shows its empty row
        BundlePlatform.routeObservable(app, "shuguopai://robust/patchList").subscribe(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(app).getNextStartedActivity();
        // setup runs the activity through create, start and resume, so its views exist before
        // findViewById.
        PatchListActivity list = Robolectric.buildActivity(PatchListActivity.class, started).setup().get();
        TextView empty = list.findViewById(R.id.empty_list_item);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无补丁", empty.getText().toString());
    }
}
