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
 * root view draws one colour only is reported; one that draws content is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MRNWhiteScreenCheckerTest {

    private static List<String> whiteScreenReports(boolean withContent) {
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_goods", "1.0.0"));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=goods&mrn_component=main"));
        MRNStandardActivity activity = Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();
        if (withContent) {
            View content = new View(activity);
            content.setBackgroundColor(Color.RED);
            activity.getReactRootView().addView(content, new FrameLayout.LayoutParams(100, 100));
        }
        ShadowLog.clear();
        activity.showRootView();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
            if (item.msg.contains("tag=" + MRNWhiteScreenRunnable.PAGE_WHITE_SCREEN_COUNT)) {
                reports.add(item.msg);
            }
        }
        return reports;
    }

    @Test
    public void emptyPageIsReportedAndPageWithContentIsNot() {
        List<String> reports = whiteScreenReports(false);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("isWhiteScreen=1"));
        assertTrue(reports.get(0), reports.get(0).contains("bundleName=rn_shop_goods"));
        assertEquals(0, whiteScreenReports(true).size());
    }
}
