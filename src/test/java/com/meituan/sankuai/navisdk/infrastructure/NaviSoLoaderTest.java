package com.meituan.sankuai.navisdk.infrastructure;

import android.app.Application;

import com.meituan.android.loader.impl.DynLoaderInit;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Loading the navigation engine library while it is not available: each call's listener hears
 * how its own download attempt ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviSoLoaderTest {

    @Test
    public void aSecondLoadReportsToItsOwnListener() {
        Application app = RuntimeEnvironment.getApplication();
        // The loader is not set up, so each download attempt fails at once.
        DynLoaderInit.context = null;
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();

        NaviSoLoader.loadSo(app, 0, listener(first));
        first.clear();
        NaviSoLoader.loadSo(app, 0, listener(second));

        assertEquals(new ArrayList<String>(), first);
        assertTrue(second.toString(), second.contains("DOWNLOAD_SO failDynDownloadFailure"));
    }

    private static IActionResultListener listener(List<String> failures) {
        return new IActionResultListener() {
            @Override
            public void onFailure(String errorMsg) {
                failures.add(errorMsg);
            }
        };
    }
}
