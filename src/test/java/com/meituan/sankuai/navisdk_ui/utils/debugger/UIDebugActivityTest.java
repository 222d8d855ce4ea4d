/*
 * Checks, under Robolectric, the path from TestConfigDialog to the navigation component debug
 * screen. Navigation is initialised first and the dialog is shown on a plain host activity. The
 * button labelled 导航组件配置 is then clicked. The started intent is resolved through the package
 * manager to UIDebugActivity, and that activity is built from the same intent. A recursive text
 * search over each window's view tree finds both the button and the page's "ride cb button" label.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.place.DebugResourceProxy;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug config dialog's "导航组件配置" button opens the navigation component debug screen by
 * its link; the screen shows the debug provider's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIDebugActivityTest {

    @Test
    public void configDialogButtonOpensTheComponentDebugPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The host starts navigation; the preset plugin then hands the SDK its debug provider.
        Navigator.getInstance().init(app, new InfoProvider(DeviceInfoUtil.getDeviceId(app), new InitManager.DefaultBizInfoProvider()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestConfigDialog dialog = new TestConfigDialog(host);
        dialog.show();
        // Runs the work queued on the main looper, so anything the dialog posted while showing is
        // done before its views are searched.
        ShadowLooper.idleMainLooper();

        View button = find(dialog.getWindow().getDecorView(), "导航组件配置");
        assertNotNull(button);
        button.performClick();
        // Takes the intent the click recorded on the application's shadow. If the click started
        // nothing this is null, and the resolve on the next line would then fail.
        Intent link = shadowOf(app).getNextStartedActivity();
        // Resolving the link through the package manager checks which declared activity answers
        // it. Flag 0 asks for no extra matching options.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(UIDebugActivity.class.getName(), target.activityInfo.name);

        // setPackage limits the link to this app before the page is built from it, so the activity
        // under test is the one that receives it.
        UIDebugActivity page = Robolectric.buildActivity(UIDebugActivity.class, link.setPackage(app.getPackageName()))
                .setup().get();
        assertNotNull(page.findViewById(DebugResourceProxy.ViewId.mtnv_ride_cb_button));
        assertTrue(find(page.getWindow().getDecorView(), "ride cb button") != null);
    }

    /**
     * Depth-first search, in child order, for the first TextView whose text equals the given
     * string exactly. Buttons are TextViews, so they match too. Returns null when nothing in the
     * tree matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
