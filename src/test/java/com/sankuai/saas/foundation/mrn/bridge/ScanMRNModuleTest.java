/*
 * Decodes two test images through the module's scanCodeFromImage and checks the answer each gets.
 * The scan helper turns a classpath resource under /scan/ into a file Uri, passes it under "uri"
 * and polls the Answer until it holds a value. Each reject form is folded into one string, so a
 * single assertEquals covers both a resolved code and a refusal. The app is initialised through
 * InitManager before the module is built.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Application;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * The MRN "qrcode" module's scanCodeFromImage: the code in the image file the page names is
 * decoded and resolved; an image without a code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanMRNModuleTest {

    /** The first answer that reaches it: the value, or "reject", the code and the message. */
    private static final class Answer implements Promise {
        /**
         * volatile so a value written from another thread is seen by the polling loop in scan.
         */
        volatile Object value;

        public void resolve(Object value) {
            this.value = value;
        }

        public void reject(String code, String message) {
            // For example, reject("-1", msg) becomes "reject -1 msg"; a null code is concatenated
            // as "null".
            value = "reject " + code + " " + message;
        }

        public void reject(String code, Throwable throwable) {
            // The Throwable forms delegate to the two-string reject with the throwable's message,
            // so every refusal has the same shape.
            reject(code, throwable.getMessage());
        }

        public void reject(String code, String message, Throwable throwable) {
            reject(code, message);
        }

        public void reject(Throwable throwable) {
            reject(null, throwable.getMessage());
        }
    }

    private static Object scan(ScanMRNModule module, String image) throws Exception {
        WritableMap args = Arguments.createMap();
        // getResource gives a URL into the test resources, toURI and File turn it into a file
        // path, and Uri.fromFile makes that a file: Uri string; a missing image makes getResource
        // return null and the test fail here.
        args.putString("uri", Uri.fromFile(new File(ScanMRNModuleTest.class.getResource("/scan/" + image).toURI())).toString());
        Answer answer = new Answer();
        module.scanCodeFromImage(args, answer);
        // decoded on the IO scheduler, answered on the main thread
        for (int i = 0; i < 500 && answer.value == null; i++) {
            // At most 500 rounds 10 ms apart, about five seconds; if nothing answered by then,
            // null is returned and the caller's assertEquals fails.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return answer.value;
    }

    @Test
    public void scanCodeFromImageResolvesTheCodeInTheImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cast needs the test application to be a CommonApplication, since no application is
        // set in Config here.
        InitManager.getInstance().init((CommonApplication) app);
        ScanMRNModule module = new ScanMRNModule(new ReactApplicationContext(app));

        assertEquals("SKU-4711-APPLES", scan(module, "sku-qr.png"));
        // An image with no code must come back through reject with code -1 and the module's
        // decode-failure message.
        assertEquals("reject -1 扫码失败，解码异常", scan(module, "no-code.png"));
    }
}
