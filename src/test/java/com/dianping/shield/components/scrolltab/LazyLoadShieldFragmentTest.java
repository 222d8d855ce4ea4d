/*
 * Adds a LazyLoadShieldFragment to a FragmentActivity and checks that its view holds the Shield
 * content layout. The test then flips the user-visible hint several times and counts calls to the
 * load listener, expecting one load after the first true hint and none after later ones.
 */
package com.dianping.shield.components.scrolltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.R;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A scroll tab's lazy Shield page: a fragment showing the Shield page container, which loads the
 * first time it becomes visible and only then.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LazyLoadShieldFragmentTest {

    @Test
    public void thePageShowsItsContainerAndLoadsOnceOnItsFirstVisibleHint() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LazyLoadShieldFragment fragment = new LazyLoadShieldFragment();
        int[] loads = {0};
        // The listener is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        fragment.setLoadListener(() -> {
            loads[0]++;
            return kotlin.Unit.INSTANCE;
        });
        // commitNow runs the transaction at once, so getView() is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        assertNotNull(fragment.getView().findViewById(com.dianping.shield.component.R.id.content_layout));

        fragment.setUserVisibleHint(false);
        assertFalse(fragment.isLoaded());
        // The first true hint loads; the false and true hints that follow must not load again.
        fragment.setUserVisibleHint(true);
        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        assertTrue(fragment.isLoaded());
        assertEquals(1, loads[0]);
    }
}
