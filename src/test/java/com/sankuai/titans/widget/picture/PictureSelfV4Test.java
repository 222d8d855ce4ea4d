/*
 * Checks, under Robolectric, that asking PictureSelfV4 for a picture launches the media-picker
 * action restricted to the host app's own package, passes the caller's bundle as extras and adds a
 * PictureSelfFragmentV4 to the activity.
 */
package com.sankuai.titans.widget.picture;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureSelfV4Test {

    @Test
    public void thePickerStartsFromTheResultFragmentForThisAppOnlyWithTheBundle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putInt("maxCount", 3);

        new PictureSelfV4(activity).getPicture(7, bundle);

        // The shadow records the launch on the activity, and only its intent is checked here, not
        // the request code 7 passed above.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.sankuai.titans.widget.mediapicker", started.getAction());
        assertEquals(activity.getPackageName(), started.getPackage());
        assertEquals(3, started.getIntExtra("maxCount", 0));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof PictureSelfFragmentV4);
    }
}
