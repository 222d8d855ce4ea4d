/*
 * Builds a FragmentActivity and asks the retriever for two loader wrappers on it, under keys "a"
 * and "b", sharing one locator. The main looper is then idled so the fragment work commits, and
 * only one fragment may be present. Each wrapper then makes its own loader, both are started, and
 * after the controller pauses and stops the activity neither loader may still be started. That
 * shows stop reaches every wrapper through the shared fragment.
 */
package com.meituan.android.privacy.locate;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.lifecycle.RequestManagerRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location loaders bound to a page through RequestManagerRetriever stop when the page stops; one
 * hidden fragment per page carries the lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerRetrieverTest {

    @Test
    public void loadersOfAPageStopWithIt() {
        // setup() leaves the activity resumed, so the fragment added later joins a running host
        // and sees the later stop.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        MasterLocator locator = new MasterLocatorFactoryImpl().createMasterLocator(activity, null, "key", 0);

        MtLocationLoaderWrapper first = RequestManagerRetriever.getInstance().getLoaderForContext(activity, "a", locator);
        MtLocationLoaderWrapper second = RequestManagerRetriever.getInstance().getLoaderForContext(activity, "b", locator);
        // Fragment transactions commit asynchronously on the main looper; without this idle the
        // fragment count could still be zero.
        shadowOf(Looper.getMainLooper()).idle();
        // Both wrappers hang on the same hidden fragment.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        Loader<MtLocation> loader = first.createLocationLoader(activity, LocationLoaderFactory.LoadStrategy.normal);
        Loader<MtLocation> other = second.createLocationLoader(activity, LocationLoaderFactory.LoadStrategy.normal);
        assertNotNull(loader);
        loader.startLoading();
        other.startLoading();
        // Only the first loader is checked before the stop; the asserts after it check both.
        assertTrue(loader.isStarted());

        // Pause comes before stop, following the activity lifecycle order the controller drives.
        controller.pause().stop();
        assertFalse(loader.isStarted());
        assertFalse(other.isStarted());
    }
}
