/*
 * Boots the app, builds a React instance from the app's MRN package list and finds the scanner
 * view manager among its view managers. It then creates a view with a codeType prop and sends the
 * startDecode and stopDecode commands. The detector config is read through static fields, and the
 * decoder is read by reflection from the QRScanView child, so the view must be created before
 * either check. The commands are looked up by name in getCommandsMap, so the test does not depend
 * on their numeric ids.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.edfu.mbar.camera.MbardecodeManager;
import com.meituan.android.edfu.mbar.util.DetectorConfig;
import com.meituan.android.edfu.mbar.view.QRScanView;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.mrn.internal.MRNPackageBuilder;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MRN scanner view, made by the manager that the app's React package list hands to React
 * Native, holds the mbar scan view: its code type reaches the mbar detector config, and the JS
 * commands startDecode and stopDecode turn the mbar decoder on and off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNScannerReactManagerTest {

    @Test
    public void jsCommandsDriveTheMbarDecoder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // InitManager takes the app as a CommonApplication, so this cast throws if the test
        // application is any other class.
        InitManager.getInstance().init((CommonApplication) app);
        // Idling the main looper runs the work the start posted to it before the React instance is
        // built.
        shadowOf(Looper.getMainLooper()).idle();
        ReactInstanceManager react = new ReactInstanceManager(app, new MRNPackageBuilder().buildReactPackage(), false);
        // The cast relies on the value returned here being a ReactApplicationContext, which the
        // view then gets wrapped in a ThemedReactContext.
        ReactApplicationContext context = (ReactApplicationContext) react.createReactContextInBackground();
        MRNScannerReactManager manager = null;
        // The loop does not break, so if more than one manager matched, the last one would be
        // kept.
        for (ViewManager viewManager : react.getViewManagers()) {
            if (viewManager instanceof MRNScannerReactManager) {
                manager = (MRNScannerReactManager) viewManager;
            }
        }
        assertNotNull(manager);

        WritableMap props = Arguments.createMap();
        props.putInt("codeType", 4);
        // 7 is the React tag passed to createView, and the props carry only codeType.
        ReactViewGroup view = manager.createView(7, new ThemedReactContext(context, app), new ReactStylesDiffMap(props));
        // code type 4: all formats, bar codes first
        assertEquals(0, DetectorConfig.scanFormat);
        assertEquals(2, DetectorConfig.scanPriority);

        // The cast assumes the QRScanView is the first child of the created group.
        QRScanView scanView = (QRScanView) view.getChildAt(0);
        // The decoder is read by reflection, so renaming mMbardecodeManager makes this line throw
        // NoSuchFieldException.
        Field field = QRScanView.class.getDeclaredField("mMbardecodeManager");
        field.setAccessible(true);
        MbardecodeManager decoder = (MbardecodeManager) field.get(scanView);
        assertNotNull(scanView.getConfig());
        // The commands take no arguments, so null is passed for them.
        manager.receiveCommand(view, manager.getCommandsMap().get("startDecode"), null);
        assertTrue(decoder.isDecoding());
        manager.receiveCommand(view, manager.getCommandsMap().get("stopDecode"), null);
        assertFalse(decoder.isDecoding());
    }
}
