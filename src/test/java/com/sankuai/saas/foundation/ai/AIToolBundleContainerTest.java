/*
 * Boots the app, installs an rn_ai_tools bundle record and opens a KNBActivity for a web page. It
 * then starts an AI tool task whose url is an MRN link naming the ai biz, the tools entry and the
 * main component. After the main looper idles, the tool page is found as a SubMRNFragment among
 * the activity's fragments. Its parent view is the AIToolBundleContainer, whose url must start
 * with the task's link. Destroying the activity through its controller is what ends the task, so
 * the last check looks the task up by id again.
 */
package com.sankuai.saas.foundation.ai;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.saas.foundation.ai.ui.AIToolBundleContainer;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.knb.ui.KNBActivity;
import com.sankuai.saas.foundation.mrn.mrnview.SubMRNFragment;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An AI tool task loads its tool's MRN page, hidden, over the web page that asked for it; when
 * that page's container quits, the server tasks of the tool are stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class AIToolBundleContainerTest {

    /**
     * The container's url is only checked to start with this link, so extra query text on it still
     * passes.
     */
    private static final String TOOL_URL = "shuguopai://mrn?mrn_biz=ai&mrn_entry=tools&mrn_component=main";

    @Test
    public void toolPageLoadsOverTheWebPageAndItsQuitStopsTheTasks() {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        shadowOf(Looper.getMainLooper()).idle();
        // The bundle name installed here is the one checked against getJSBundleName below.
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_ai_tools", "1.0.0"));
        ActivityController<KNBActivity> controller = Robolectric.buildActivity(KNBActivity.class,
                new Intent().putExtra("url", "https://example.com/chat")).setup();
        KNBActivity activity = controller.get();

        JsonObject data = new JsonObject();
        data.addProperty("toolName", "query_orders");
        // task-1 is the key for both task lookups below, and data carries the tool name.
        AIToolTasksManager.getInstance().initializeAIToolTask("task-1", TOOL_URL, data);
        // The tool page is added through posted work, so the looper must idle before the fragments
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();

        SubMRNFragment page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SubMRNFragment) {
                page = (SubMRNFragment) fragment;
            }
        }
        assertNotNull("the tool page is not shown", page);
        assertEquals("rn_ai_tools", page.getJSBundleName());
        // A non-null MRN instance shows the page has loaded its bundle, not merely that the
        // fragment was added.
        assertNotNull(page.getMRNDelegate().getMRNInstance());
        assertNotNull(AIToolTasksManager.getInstance().getTaskByTaskId("task-1"));

        AIToolBundleContainer container = (AIToolBundleContainer) page.getView().getParent();
        assertTrue(container.getUrl().startsWith(TOOL_URL));
        // the web page closes: the tool page's container quits with it
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AIToolTasksManager.getInstance().getTaskByTaskId("task-1"));
    }
}
