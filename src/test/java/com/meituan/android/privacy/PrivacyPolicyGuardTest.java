/*
 * Runs the privacy engine against a stored policy. setUp writes a policy JSON to the
 * "privacy_config" storage, runs the privacy init task, and only then grants camera and audio at
 * system level, so any refusal the tests see comes from the policy. The JSON turns Microphone off
 * in the background for everyone and Camera off for business "scan". The tests compare Camera
 * under "scan-order" and "mrn", Microphone across a background and foreground switch, and a Camera
 * request under "scan" whose callback must run before requestPermission returns.
 */
package com.meituan.android.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.privacy.impl.LifeCycleMonitor;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.saas.foundation.appevent.inittask.PrivacyInitTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The privacy engine as the app's privacy init task starts it: permission checks and requests go
 * through the stored policy config (per business, its prefix, then the defaults) before the system.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyPolicyGuardTest {

    private Application app;
    private IPermissionGuard guard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written before the init task runs, so the engine it starts has this policy in storage.
        CIPStorageCenter.instance(app, "privacy_config").setString("config",
                "{\"permission\":{\"Microphone\":{\"enableOnBackground\":false}},"
                        + "\"business\":{\"scan\":{\"permission\":{\"Camera\":{\"enable\":false}}}}}");
        new PrivacyInitTask("PRIVACY_INIT_TASK").execute(app);
        // Both system permissions are granted, so neither test result can come from the system
        // refusing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        guard = Privacy.createPermissionGuard();
    }

    @Test
    public void aBusinessPolicyTurnsAGrantedPermissionOff() {
        // "scan-order" falls back to its prefix's policy; other businesses keep the defaults.
        assertEquals(-4, guard.checkPermission(app, "Camera", "scan-order"));
        // Same system grant, different code: "mrn" has no business entry and gets the defaults.
        assertEquals(2, guard.checkPermission(app, "Camera", "mrn"));
    }

    @Test
    public void aPermissionOffInTheBackgroundIsDeniedUntilTheAppComesForward() {
        // The monitor's state is static and shared; the test ends by returning it to the
        // foreground.
        LifeCycleMonitor.onAppBackground();
        assertEquals(-4, guard.checkPermission(app, "Microphone", "mrn"));
        LifeCycleMonitor.onAppForeground();
        assertEquals(2, guard.checkPermission(app, "Microphone", "mrn"));
    }

    @Test
    public void aRequestThePolicyRefusesIsAnsweredAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the lambda cannot assign a local; starting at 0 means the
        // assert only passes if the callback ran before requestPermission returned.
        final int[] code = {0};
        guard.requestPermission(activity, "Camera", "scan", (permission, result) -> code[0] = result);
        assertEquals(-4, code[0]);
    }
}
