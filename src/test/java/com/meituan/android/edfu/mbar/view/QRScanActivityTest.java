/*
 * The one test runs the whole chain. It registers the caller activity as the React context's host,
 * calls loginWebByScan, and uses the intent started from the caller to build the scan page.
 * Reflection reaches the page's decode manager and the camera controller's preview callback. A
 * synthetic frame is pushed straight into that callback, and the outcome is read from the page's
 * next started intent and its finishing state.
 */
package com.meituan.android.edfu.mbar.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.edfu.mbar.R;
import com.meituan.android.edfu.mbar.camera.MbardecodeManager;
import com.meituan.epassport.thirdparty.loginbyscan.EPassportScanConfirmLoginActivity;
import com.meituan.epassport.thirdparty.loginbyscan.EPassportScanQRActivity;
import com.sankuai.saas.extension.mrn.bridge.EPassportMRNModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan-to-log-in screen, opened by the MRN epassport module's loginWebByScan, is the mbar
 * scan page: it shows its camera view and decodes while it is in front; a camera frame showing the
 * web page's login code opens the login confirmation for that code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRScanActivityTest {

    @Test
    public void scanLoginScreenShowsTheCameraAndDecodes() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Makes caller the context's current activity; the module's activity start is expected to
        // land on caller, where getNextStartedActivity reads it.
        context.onHostResume(caller);
        new EPassportMRNModule(context).loginWebByScan();
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(EPassportScanQRActivity.class.getName(), started.getComponent().getClassName());

        // The page is built from the captured intent, so it gets whatever extras the module put
        // into it.
        EPassportScanQRActivity page = Robolectric.buildActivity(EPassportScanQRActivity.class, started).setup().get();
        assertNotNull(page.findViewById(R.id.cameraView));
        // getDeclaredField sees only the fields declared by the class it is called on. So it is
        // asked of QRScanActivity, where the field lives, and then read from the page instance.
        Field field = QRScanActivity.class.getDeclaredField("mMbardecodeManager");
        field.setAccessible(true);
        assertTrue(((MbardecodeManager) field.get(page)).isDecoding());

        // the camera delivers a frame (luminance first) showing the web page's login code
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("{\"uuid\":\"u-7\",\"uniqueId\":\"id-7\"}", com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        // 240 * 240 = 57600 bytes of luminance plus half as much again (28800) for colour, 86400
        // bytes in all. Only the luminance plane is filled; the colour bytes stay zero.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        for (int i = 0; i < 240 * 240; i++) {
            // Row-major: byte i is column i % 240 of row i / 240, so i = 481 is column 1, row 2. A
            // set module becomes 0 (dark) and every other pixel 255 (light), so the code reads
            // dark on light.
            frame[i] = (byte) (code.get(i % 240, i / 240) ? 0 : 255);
        }
        EdfuCameraSurface camera = page.findViewById(R.id.cameraView);
        // The field is looked up on the controller's runtime class, so it has to be declared on
        // exactly that class.
        Field callback = camera.getCameraController().getClass().getDeclaredField("previewBufferCallback");
        callback.setAccessible(true);
        ((com.meituan.android.edfu.camerainterface.cameraDevice.EdfuCameraManager.OnCameraPreviewBufferCallback)
                callback.get(camera.getCameraController())).onDataAvailable(frame, 240, 240, 240, 17, 0);

        Intent confirm = shadowOf(page).getNextStartedActivity();
        assertEquals(EPassportScanConfirmLoginActivity.class.getName(), confirm.getComponent().getClassName());
        // "u-7" is the uuid inside the JSON that was encoded into the code, so the confirmation
        // screen gets the value decoded from the frame.
        assertEquals("u-7", confirm.getStringExtra("uuid"));
        assertTrue(page.isFinishing());
    }
}
