/*
 * A LaunchInterceptor given a null first argument and fresh, empty AnalyseInfos is shown a plain
 * activity, whose intent carries no link, and must then hold a non-empty session id.
 */
package com.meituan.android.base.analyse;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/**
 * The app's first start, opened from the launcher with nothing stored, starts an analytics session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchInterceptorTest {

    @Test
    public void theFirstStartWithoutALinkStartsASession() {
        Application app = RuntimeEnvironment.getApplication();
        MeituanAnalyzerFactory.LaunchInterceptor interceptor =
                new MeituanAnalyzerFactory.LaunchInterceptor(null, app, new AnalyseInfos());
        // A bare Activity built by Robolectric stands for a launcher start, with no link in its
        // intent.
        interceptor.onPageShown(Robolectric.buildActivity(Activity.class).get());
        assertFalse(interceptor.getSessionId().isEmpty());
    }
}
