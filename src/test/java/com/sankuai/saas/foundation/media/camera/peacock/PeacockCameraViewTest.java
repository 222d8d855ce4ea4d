/*
 * Grants the camera and storage permissions and registers a back camera for both the old Camera
 * API and CameraManager, at FULL hardware level. It then boots the app and writes a Horn config
 * listing peacock before edfu. A React instance is built from the MRN package list and resumed on
 * an activity, and the view manager named MRNCameraView is found. A 720 by 1280 camera view is
 * laid into the activity and command 0 is sent, after which the record view's size is checked. The
 * GL surface callback is then called by hand before the test waits for the camera to open.
 */
package com.sankuai.saas.foundation.media.camera.peacock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.FrameLayout;

import com.dianping.video.view.DPVideoCodecRecordView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.media.mrncamera.MRNCameraView;
import com.sankuai.saas.foundation.media.mrncamera.MRNCameraViewReactManager;
import com.sankuai.saas.foundation.mrn.internal.MRNPackageBuilder;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera view the app hands React Native (its MRN package list's SaasMediaMRNReactPackage)
 * runs the peacock camera when Horn puts it first: its "startPreview" command checks the camera
 * permission, lays the video SDK's record view in and opens the back camera through CameraManager
 * once the GL thread has the surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PeacockCameraViewTest {

    @Test
    public void startPreviewOpensTheRecordViewsCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The old API's camera info and the CameraManager entry both describe camera 0 as facing
        // back.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(lens).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // FULL hardware level goes with the lens entry, and the camera type checked at the end is
        // camera2.
        shadowOf(lens).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", lens);

        InitManager.getInstance().init((CommonApplication) app);
        ShadowLooper.idleMainLooper();
        // The config is written after the app start and before the React instance, so it is in
        // place before the view is created.
        BundlePlatform.getService(WeaklyConfigService.class)
                .putString("horn_empower_scanner_config", "mrn_camera_config", "{\"cameras\":[\"peacock\",\"edfu\"]}");
        ReactInstanceManager page = new ReactInstanceManager(app, new MRNPackageBuilder().buildReactPackage(), false);
        ReactApplicationContext reactContext = (ReactApplicationContext) page.createReactContextInBackground();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume gives the React instance the activity as its current host.
        page.onHostResume(activity);
        MRNCameraViewReactManager manager = null;
        for (ViewManager viewManager : page.getViewManagers()) {
            if ("MRNCameraView".equals(viewManager.getName())) {
                manager = (MRNCameraViewReactManager) viewManager;
            }
        }
        // createViewInstance is called directly with a themed context on the activity, so no React
        // tag or props are involved.
        MRNCameraView view = (MRNCameraView) manager.createViewInstance(new ThemedReactContext(reactContext, activity));
        // The 720 by 1280 layout is what the record view's sizes are checked against: a width of
        // 720 at 9:16 gives 720 × 16 / 9 = 1280 tall.
        activity.addContentView(view, new FrameLayout.LayoutParams(720, 1280));
        CameraView camera = (CameraView) view.getChildAt(0);

        // Command 0 is sent as a bare id rather than looked up by name.
        manager.receiveCommand(view, 0, null);
        ShadowLooper.idleMainLooper();
        // the record view is laid in, sized to 9:16 of the view's width
        DPVideoCodecRecordView record = (DPVideoCodecRecordView) camera.getChildAt(0);
        assertEquals(720, record.getSurfaceWidth());
        assertEquals(1280, record.getHeight());
        // the GL thread's part: the surface is there
        record.onSurfaceCreated(null, null);
        // Polls for at most 50 × 20 ms = 1 s, idling the main looper each round, since the camera
        // opens asynchronously.
        for (int i = 0; i < 50 && !record.isCameraOpened(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(record.isCameraOpened());
        // camera2 matches the CameraManager entry added above.
        assertEquals("camera2", record.getCameraType());
    }
}
