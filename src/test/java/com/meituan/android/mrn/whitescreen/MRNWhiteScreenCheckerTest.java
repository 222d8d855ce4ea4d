package com.meituan.android.mrn.whitescreen;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each MRN page is checked for a white screen a while after it is shown: a rendered page whose
 * root view draws one colour only is reported; one that draws content is not; a page that never
 * shows its root view is reported as a cancelled check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MRNWhiteScreenCheckerTest {

    private static List<String> reports(String tag, String entry, boolean withContent) {
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_goods", "1.0.0"));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=" + entry + "&mrn_component=main"));
        MRNStandardActivity activity = Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();
        ShadowLog.clear();
        if (withContent) {
            View content = new View(activity);
            content.setBackgroundColor(Color.RED);
            activity.getReactRootView().addView(content, new FrameLayout.LayoutParams(100, 100));
        }
        if ("goods".equals(entry)) {
            activity.showRootView();
        }
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
            if (item.msg.contains("tag=" + tag + ",")) {
                reports.add(item.msg);
            }
        }
        return reports;
    }

    @Test
    public void emptyPageIsReportedPageWithContentIsNotAndPageWithoutBundleIsCancelled() {
        List<String> reports = reports(MRNWhiteScreenRunnable.PAGE_WHITE_SCREEN_COUNT, "goods", false);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("isWhiteScreen=1"));
        assertTrue(reports.get(0), reports.get(0).contains("bundleName=rn_shop_goods"));
        assertEquals(0, reports(MRNWhiteScreenRunnable.PAGE_WHITE_SCREEN_COUNT, "goods", true).size());

        // A page whose bundle is not installed never shows its root view: a cancel, with the error.
        reports = reports(MRNWhiteScreenRunnable.PAGE_CANCEL_COUNT, "missing", false);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("reason=viewNoShown"));
        assertTrue(reports.get(0), reports.get(0).contains("errorCode=1001"));
    }
}
