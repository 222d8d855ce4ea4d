/*
 * Installs a system camera app whose picture is the scan test image, starts the app and grants the
 * camera and storage permissions. It then calls camera.openCamera on the last screen's activity
 * through PageCalls, with System.out captured. The runnable given with the call lets the host
 * handle the activity the call opens and go on. The captured output must hold a resolve whose JSON
 * has an image field.
 */
package com.sankuai.scsx.common;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's camera app gives the page a photo of what the camera sees: camera.openCamera, with
 * the camera allowed, resolves with the image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class CameraAppTest {

    @Test
    public void theCameraAppPhotographsWhatTheCameraSees() {
        SystemApps.install(new File("test-classes/scan/no-code.png").getAbsoluteFile(), "");
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略"), 8);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The result is only seen as printed "resolve:" text, so System.out is swapped for an
        // auto-flushing buffer and restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            new PageCalls(screens.get(screens.size() - 1).activity).call("camera.openCamera({})", () -> {
                host.afterCall(screens.get(screens.size() - 1).activity);
                host.goOn(2);
            });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("resolve: {\"image\":\""));
    }
}
