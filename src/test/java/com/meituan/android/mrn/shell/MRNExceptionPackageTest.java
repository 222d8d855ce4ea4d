/*
 * Opens a standard page for the cart bundle, fetches the instance's ExceptionsManager native
 * module and casts it to the MRN module. The cast throws ClassCastException if a different module
 * is registered under that name. A fatal exception with one stack frame is reported. The logged
 * reports are then scanned for one that carries the error tag, the bundle name, the fatal flag,
 * and the message followed by the formatted frame.
 */
package com.meituan.android.mrn.shell;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.module.MRNExceptionsManagerModule;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * A page's React instance has its own ExceptionsManager (MRNExceptionPackage): a JS error of the page
 * is reported with the page's bundle name, the message and the stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNExceptionPackageTest {

    @Test
    public void pageJsErrorIsReportedWithItsBundle() {
        // rn_shop_cart matches the link's biz value shop and entry value cart, so the page's
        // reports carry this name.
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_cart", "1.0.0"));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=cart&mrn_component=main"));
        MRNStandardActivity activity = Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();
        MRNExceptionsManagerModule exceptions = (MRNExceptionsManagerModule) activity.getMRNInstance()
                .getReactInstanceManager().getCurrentReactContext().getCatalystInstance()
                .getNativeModule("ExceptionsManager");

        Map<String, Object> frame = new HashMap<>();
        frame.put("methodName", "render");
        frame.put("file", "index.js");
        frame.put("lineNumber", 12);
        frame.put("column", 7);
        // Clears earlier logs so only this report is scanned.
        ShadowLog.clear();
        // The message and the formatted stack must be joined by a newline in the logged text; the
        // last argument is the exception id.
        exceptions.reportFatalException("undefined is not a function",
                Arguments.makeNativeArray(Collections.<Object>singletonList(frame)), 1);

        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
            // One matching report is enough, but all four parts must appear in the same message.
            reported |= item.msg.contains("tag=MRNJSError") && item.msg.contains("bundle_name=rn_shop_cart")
                    && item.msg.contains("fatal=true")
                    && item.msg.contains("undefined is not a function\nrender@index.js:12:7");
        }
        assertTrue(reported);
    }
}
