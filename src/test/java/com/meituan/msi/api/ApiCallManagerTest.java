package com.meituan.msi.api;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.api.cipher.CipherApi;
import com.meituan.msi.api.cipher.CipherType;
import com.meituan.msi.api.cipher.EncryptParam;
import com.meituan.msi.view.NativeLifecycleInterceptorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        call.invoke(null, request, recorder);

        assertNull(recorder.fail);
        JsonObject response = JsonParser.parseString(recorder.success).getAsJsonObject();
        assertEquals(200, response.get("code").getAsInt());
        assertEquals("encrypt", response.get("name").getAsString());

        // the same instance serves the next call
        ApiCall again = manager.createApiCall(request("decrypt", null, new Recorder()));
        assertSame(call.getApi(), again.getApi());
    }

    @Test
    public void unknownNameHasNoCall() throws Exception {
        ApiCallManager manager = new ApiCallManager(new NativeLifecycleInterceptorManager(), null);
        assertNull(manager.createApiCall(request("noSuchApi", null, new Recorder())));
    }
}
