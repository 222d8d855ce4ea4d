/*
 * Drives ApiCallManager the way a caller does: a request carrying a name, scope, body and callback
 * becomes an ApiCall, which is then invoked and answers through the Recorder. The name "encrypt"
 * must resolve to CipherApi, its success JSON must carry code 200 and the request name, and a
 * later lookup of "decrypt" must reuse the very same CipherApi instance. An unknown name yields
 * null rather than a call. The last test places an IPageLifecycle object straight into the
 * manager's private apiCalls map and checks which page events reach it.
 */
package com.meituan.msi.api;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.api.cipher.CipherApi;
import com.meituan.msi.api.cipher.CipherType;
import com.meituan.msi.api.cipher.EncryptParam;
import com.meituan.msi.lifecycle.IPageLifecycle;
import com.meituan.msi.view.NativeLifecycleInterceptorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * A call by API name reaches the implementation the ServiceLoader table registers: the registry
 * finds the method, the manager keeps one instance per class, and the answer comes back through
 * the request's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiCallManagerTest {

    /**
     * Holds only the latest success and fail strings; a fail still null after a call means onFail
     * was never reached.
     */
    static final class Recorder implements ApiCallback<String> {
        String success;
        String fail;

        @Override
        public void onSuccess(String result) {
            success = result;
        }

        @Override
        public void onFail(String result) {
            fail = result;
        }
    }

    /**
     * The body goes into bodyData.value and may be null, as in the lookups below that are never
     * invoked.
     */
    private static ApiRequest<Object> request(String name, Object body, Recorder recorder) {
        ApiRequest<Object> request = new ApiRequest<>();
        request.name = name;
        request.scope = "default";
        request.bodyData.value = body;
        request.setApiCallback(recorder);
        return request;
    }

    @Test
    public void callByNameRunsTheRegisteredApi() throws Exception {
        // Each test builds its own manager, so an API instance kept by one test cannot serve
        // another.
        ApiCallManager manager = new ApiCallManager(new NativeLifecycleInterceptorManager(), null);
        EncryptParam param = new EncryptParam();
        param.encryptStr = "order-7";
        param.encryptKey = "key";
        param.encryptType = CipherType.AES_ECB_TYPE;
        Recorder recorder = new Recorder();
        ApiRequest<Object> request = request("encrypt", param, recorder);

        ApiCall call = manager.createApiCall(request);
        assertNotNull(call);
        assertSame(CipherApi.class, call.getApi().getClass());
        // The recorder is both the request's callback and the explicit last argument, so either
        // delivery path lands in the same fields.
        call.invoke(null, request, recorder);

        assertNull(recorder.fail);
        // Parsing would throw on a null success string, so getting past this line also proves
        // onSuccess ran.
        JsonObject response = JsonParser.parseString(recorder.success).getAsJsonObject();
        assertEquals(200, response.get("code").getAsInt());
        assertEquals("encrypt", response.get("name").getAsString());

        // the same instance serves the next call
        ApiCall again = manager.createApiCall(request("decrypt", null, new Recorder()));
        // Only looked up, never invoked, so the null body does not matter; assertSame demands the
        // identical object, not an equal one.
        assertSame(call.getApi(), again.getApi());
    }

    @Test
    public void unknownNameHasNoCall() throws Exception {
        ApiCallManager manager = new ApiCallManager(new NativeLifecycleInterceptorManager(), null);
        assertNull(manager.createApiCall(request("noSuchApi", null, new Recorder())));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageLifecycleApiHearsShowOnShowNotOnHide() throws Exception {
        ApiCallManager manager = new ApiCallManager(new NativeLifecycleInterceptorManager(), null);
        final List<String> heard = new ArrayList<>();
        // apiCalls is private, so reflection is used to plant an instance without going through
        // the registry.
        Field apiCalls = ApiCallManager.class.getDeclaredField("apiCalls");
        apiCalls.setAccessible(true);
        ((Map<String, Object>) apiCalls.get(manager)).put("pageApi", new IPageLifecycle() {
            @Override
            public void onPageShow(int pageId) {
                heard.add("show " + pageId);
            }

            @Override
            public void onPageHide(int pageId) {
                heard.add("hide " + pageId);
            }
        });

        manager.onAfterShow(7, null);
        // After the show hook alone, exactly one entry is recorded.
        assertEquals(Arrays.asList("show 7"), heard);
        // Both hide hooks run, yet only one "hide 7" is expected, so exactly one of them must
        // forward to onPageHide.
        manager.onBeforeHide(7, null);
        manager.onAfterHide(7, null);

        assertEquals(Arrays.asList("show 7", "hide 7"), heard);
    }
}
