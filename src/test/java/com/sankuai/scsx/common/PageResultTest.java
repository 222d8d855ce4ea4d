package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * A page started for a result hands it back to the MRN page that started it when it finishes: the
 * scan page, with the camera allowed, resolves the page's promise with the code it read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowDeviceCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageResultTest {

    @Test
    public void theScanPagesCodeReachesThePageThatOpenedIt() throws Exception {
        ShadowDeviceCamera.show(new File(getClass().getResource("/scan/sku-qr.png").toURI()));
        String printed = PageCallsTest.calls(null, Arrays.asList("同意", "忽略", "允许"),
                "MRNPageRouter.openUrlWithResult(\"shuguopai://mBarScan/page\",{\"requestCode\":7})");
        assertTrue(printed, printed.contains("   resolve: {\"Key_ScanResultStr\":\"SKU-4711-APPLES\"}"));
    }
}
