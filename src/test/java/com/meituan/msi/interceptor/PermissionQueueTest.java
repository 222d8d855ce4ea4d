/*
 * Checks that a permission request approved by the PermissionStrategy never reaches the activity's
 * system request, and that it leaves the queue free. A following request with no strategy is then
 * passed to the activity unchanged.
 */
package com.meituan.msi.interceptor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.meituan.msi.provider.PermissionStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionQueueTest {

    @Test
    public void requestGrantedByStrategyDoesNotBlockTheNextRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Approves every request and writes nothing to errorMessage.
        PermissionStrategy allow = new PermissionStrategy() {
            @Override
            public boolean checkPermission(String[] permissions, String apiName, StringBuilder errorMessage) {
                return true;
            }
        };

        PermissionQueue.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 11, null, allow);
        // Robolectric's shadow records system permission requests; null means none was made for
        // the camera request.
        assertNull(shadow.getLastRequestedPermission());

        String[] next = {Manifest.permission.RECORD_AUDIO};
        PermissionQueue.requestPermissions(activity, next, 12, null, null);
        // The second request reaches the activity even though the first one never got a permission
        // result back.
        assertArrayEquals(next, shadow.getLastRequestedPermission().requestedPermissions);
    }
}
