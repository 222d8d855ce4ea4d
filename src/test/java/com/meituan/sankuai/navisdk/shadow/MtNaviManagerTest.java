/*
 * Drives MtNaviManager.startNavi and startNaviForResult after the preset plugin has loaded, and
 * records every listener callback in order in results. The dialogs that startNavi shows (the
 * privacy prompt, and the prompt to end a navigation that is still open) are answered through
 * answer(), which idles the main looper before and after the click. Each start either fails with a
 * message naming the check that failed, or calls success and starts the navigation page with
 * START_NAVI_PARAMS. The last test calls setupProxy directly with a class loader that finds no
 * plugin classes.
 */
package com.meituan.sankuai.navisdk.shadow;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviManagerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting a navigation through the shell (MtNaviManager) once the plugin (here the preset one in
 * the app) is loaded: location permission, the privacy prompt, a navigation that is still open,
 * the picked route; then the plugin opens the navigation page with the start parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtNaviManagerTest {

    private Application app;
    private Activity activity;
    /**
     * Holds "success" or the failure message for each callback, in the order they arrive, so a
     * test can assert the whole sequence of outcomes.
     */
    private final List<String> results = new ArrayList<>();
    private final IActionResultListener listener = new IActionResultListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(String errorMsg) {
            results.add(errorMsg);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MtNaviManager.getInstance().initConfig(app, null);
        // The plugin load gets a bare listener whose results are not recorded, so results only
        // ever holds outcomes of the starts under test.
        PluginManager.getInstance().loadPlugin(app, new IActionResultListener());
        // A fully set-up activity gives startNavi a host for its dialogs and its activity start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The end point's name, 三号仓, is what the tests look for in the started page's parameters.
     * pickedRoute sets isSelectRouteToNavi, which is the flag the check test uses to force a
     * failure when route data is missing.
     */
    private static ApiClass.StartNaviParams params(boolean pickedRoute) {
        ApiClass.StartNaviParams params = new ApiClass.StartNaviParams();
        params.endPoint = new ApiClass.NaviRouteNode(39.9163, 116.3972, "三号仓");
        params.isSelectRouteToNavi = pickedRoute;
        return params;
    }

    /**
     * The first idle lets the dialog that startNavi posted appear, and the second runs what the
     * click set off. The dialog is returned so a test can tell two prompts apart.
     */
    private static AlertDialog answer(int button) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void startNaviAsksForPrivacyOnceThenOpensTheNavigation() {
        // Not agreed yet, as after a fresh install (the other cases agree first).
        FileUtil.getCIPS(app).setBoolean("is_accept_privacy_agreement", false);
        MtNaviManager.getInstance().startNavi(activity, params(false), listener);
        answer(DialogInterface.BUTTON_POSITIVE);

        // A positive answer to the privacy prompt lets the start go on, so the plugin has started
        // the navigation page with the end point in its parameters.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getStringExtra("START_NAVI_PARAMS").contains("三号仓"));
        assertEquals("navigationnavigation", started.getData().getQueryParameter("pagetype"));
        assertEquals(List.of("success"), results);
        // The agreement is saved, so the next start will not ask again.
        assertTrue(MtNaviManagerHelper.isAcceptPrivacyAgreement());
    }

    @Test
    public void anOpenNavigationIsEndedOnlyWhenTheUserAgrees() {
        // Agreeing first means the only dialog this test sees is the prompt about the open
        // navigation.
        MtNaviManagerHelper.setAcceptPrivacyAgreement();
        List<String> destroyed = new ArrayList<>();
        // The destroy listener has to call next.run(), which passes control back to the start, or
        // the navigation is never opened.
        MtNaviManager.getInstance().addDestroyNaviListener(next -> {
            destroyed.add("page");
            next.run();
        });

        MtNaviManager.getInstance().startNavi(activity, params(false), listener);
        // Refusing keeps the open navigation. The start fails with "check second navi fail", no
        // destroy listener runs and no page is started.
        AlertDialog keep = answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("check second navi fail"), results);
        assertTrue(destroyed.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        MtNaviManager.getInstance().startNavi(activity, params(false), listener);
        // A second start shows a new prompt, which is why keep and end are different instances.
        // Agreeing runs the destroy listener once and then opens the navigation.
        AlertDialog end = answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(keep == end);
        assertEquals(List.of("page"), destroyed);
        // Index 1, because index 0 holds the failure from the refused start.
        assertEquals("success", results.get(1));
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("START_NAVI_PARAMS").contains("三号仓"));
        // Removes the listener added above so that it does not run during later starts.
        MtNaviManager.getInstance().clearDestroyNaviListener();
    }

    @Test
    public void failedChecksStopTheStartAndSayWhich() {
        MtNaviManagerHelper.setAcceptPrivacyAgreement();
        // A picked route that was never handed over.
        MtNaviManager.getInstance().setRouteData(null);
        // A route that was picked but never handed over (null route data) fails the
        // calculate-status check.
        MtNaviManager.getInstance().startNavi(activity, params(true), listener);
        // No location permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission denied just above fails the location check; the null argument and request
        // code 7 never come into play.
        MtNaviManager.getInstance().startNaviForResult(activity, null, params(false), listener, 7);

        assertEquals(List.of("check calculate status fail", "check locate permission fail"), results);
        // Neither failed start opened a page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPluginWithoutTheNavigationFailsItsLoad() {
        // A downloaded plugin whose class loader finds none of the navigation implementations.
        ClassLoader emptyPlugin = new ClassLoader(null) {
        };
        // setupProxy throws instead of calling back, which leaves the failure report to
        // loadPlugin.
        assertThrows(ClassNotFoundException.class,
                () -> PluginManager.getInstance().setupProxy(listener, emptyPlugin));
        // loadPlugin, its caller, tells the listener of the failure once; nothing says success.
        assertTrue(results.isEmpty());
    }
}
