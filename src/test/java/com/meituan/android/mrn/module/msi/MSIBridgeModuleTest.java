package com.meituan.android.mrn.module.msi;

import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.cipher.CipherType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An MRN page's JS calls MSI APIs through the MSI bridge module ("MSIModule"): a call by name
 * answers with the API's data, an unknown API or a call that isn't JSON fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSIBridgeModuleTest {

    private MSIBridgeModule module;

    static final class Answer {
        final CountDownLatch latch = new CountDownLatch(1);
        String success;
        String fail;
        final Callback onSuccess = args -> {
            success = (String) args[0];
            latch.countDown();
        };
        final Callback onFail = args -> {
            fail = (String) args[0];
            latch.countDown();
        };

        Answer await() throws InterruptedException {
            assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() {
        // as the app's start does (CommonAppInitTask)
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        CatalystInstanceImpl catalyst = new CatalystInstanceImpl();
        context.initializeWithInstance(catalyst);
        module = new MSIBridgeModule(context);
        catalyst.registerNativeModule(module);
        catalyst.initializeNativeModules();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void pagesCallMsiApisByName() throws Exception {
        Answer encrypted = new Answer();
        module.invoke("{\"name\":\"encrypt\",\"scope\":\"default\",\"args\":{\"encryptStr\":\"order-7\","
                + "\"encryptKey\":\"key\",\"encryptType\":" + CipherType.AES_ECB_TYPE + "}}", encrypted.onSuccess, encrypted.onFail);
        encrypted.await();
        assertNull(encrypted.fail);
        JsonObject answer = json(encrypted.success);
        assertEquals(200, answer.get("code").getAsInt());
        assertNotEquals("order-7", answer.getAsJsonObject("data").get("result").getAsString());

        long before = System.currentTimeMillis();
        JsonObject time = json(module.syncInvoke("{\"name\":\"getCurrentTimeSync\",\"scope\":\"default\"}"));
        assertTrue(time.getAsJsonObject("data").get("deviceTime").getAsLong() >= before);
    }

    @Test
    public void unknownApisAndTextThatIsNoCallFail() throws Exception {
        Answer unknown = new Answer();
        module.invoke("{\"name\":\"noSuchApi\",\"scope\":\"default\"}", unknown.onSuccess, unknown.onFail);
        assertEquals(404, json(unknown.await().fail).get("code").getAsInt());

        Answer notJson = new Answer();
        module.invoke("encrypt", notJson.onSuccess, notJson.onFail);
        assertEquals(400, json(notJson.await().fail).get("code").getAsInt());
    }
}
