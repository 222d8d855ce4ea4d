/*
 * Checks the scan bundle under Robolectric. A QR code is drawn by ZXing into a Bitmap, and the
 * ScanCodeService that the bundle registers decodes it only when the requested code type matches.
 * The foundation bundle's "mBarScan/page" route starts MBarScanActivity. setUp initializes
 * BundlePlatform for the process and ignores the exception that later inits throw. Each test
 * starts its activator before it looks up services or routes, and stops it in finally so that
 * nothing it registered stays behind for other tests.
 */
package com.sankuai.saas.foundation.scancode;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sankuai.saas.foundation.FoundationActivator;
import com.sankuai.saas.foundation.scancode.enumeration.CodeType;
import com.sankuai.saas.foundation.scancode.model.ScanResult;
import com.sankuai.saas.foundation.scancode.ui.MBarScanActivity;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan bundle: its service decodes a picture of a code as asked, and its scan page is reached
 * by the route of the foundation config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanCodeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        try {
            // Each test class shown here passes the same context and "shuguopai" scheme, so it
            // does not matter which class's init runs first and is kept.
            BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        } catch (RuntimeException alreadySet) {
            // the platform keeps its first config for the whole process
        }
    }

    /**
     * Draws text as a 200x200 QR image. Each cell of the BitMatrix becomes exactly one black or
     * white ARGB pixel, with no scaling, so the bitmap and the matrix must use the same size.
     */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void serviceDecodesOnlyTheAskedCodeTypes() throws Exception {
        ScanCodeActivator activator = new ScanCodeActivator();
        // The service is looked up only after startBundle, because starting the activator is what
        // registers ScanCodeService with the platform.
        activator.startBundle(null);
        try {
            ScanCodeService service = BundlePlatform.getService(ScanCodeService.class);
            Bitmap picture = qrCode("6901234567892-qr");

            ScanResult result = service.decode(picture, CodeType.QR_CODE);
            assertEquals("6901234567892-qr", result.getCode());
            assertEquals(CodeType.QR_CODE, result.getCodeType());
            // asked for bar codes only, the QR code is not read; asked for no type, nothing is decoded
            assertNull(service.decode(picture, CodeType.BAR_CODE).getCode());
            // The two empty answers have different shapes. A type mismatch still returns a
            // ScanResult whose code is null, while UNKNOWN returns no result at all, so callers
            // must check for both.
            assertNull(service.decode(picture, CodeType.UNKNOWN));
        } finally {
            activator.stopBundle();
        }
    }

    @Test
    public void scanPageRouteOpensTheScanner() {
        FoundationActivator foundation = new FoundationActivator();
        foundation.startBundle(null);
        try {
            // Robolectric does not launch activities. It only records the intents they were
            // started with, so the route's effect is read back with getNextStartedActivity.
            BundlePlatform.routeObservable(app, "mBarScan/page").subscribe();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(MBarScanActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            // Stopping the foundation bundle takes its config routes away again, so later tests do
            // not find this route still registered.
            foundation.stopBundle();
        }
    }
}
