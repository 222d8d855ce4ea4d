/*
 * Loads MSI API implementations from the ServiceLoader table by their keys and calls their methods
 * directly. Each call gets an MsiContext wrapping a request and a Recorder, and its JSON answer is
 * read back from that Recorder. CipherApi is checked for an AES ECB round trip and for its error
 * codes on a rejected type and on a null param. TimeApi is checked for a device time no earlier
 * than the moment before the call.
 */
package com.meituan.msi.api;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.api.cipher.CipherApi;
import com.meituan.msi.api.cipher.CipherType;
import com.meituan.msi.api.cipher.DecryptParam;
import com.meituan.msi.api.cipher.EncryptParam;
import com.meituan.msi.api.time.TimeApi;
import com.meituan.msi.bean.MsiContext;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * MSI APIs as the ServiceLoader table names them: loaded by their key, called with a context, and
 * answering through the request's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsiApiTest {

    /**
     * Public fields let the JSON answer be read after the call; a later callback overwrites an
     * earlier one.
     */
    public static final class Recorder implements ApiCallback<String> {
        public String success;
        public String fail;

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
     * The same recorder is set on the request and passed to the context; the context's first
     * argument is left null.
     */
    public static MsiContext contextFor(String name, Recorder recorder) {
        ApiRequest<Object> request = new ApiRequest<>();
        request.name = name;
        request.setApiCallback(recorder);
        return new MsiContext(null, request, recorder);
    }

    /**
     * Fails unless exactly one implementation is registered under the key; the cast then throws if
     * that key maps to a different class.
     */
    private static <T> T load(String key, Class<T> type) {
        List<IMsiApi> apis = ServiceLoader.loadServices(IMsiApi.class, key);
        assertEquals(1, apis.size());
        return type.cast(apis.get(0));
    }

    @Test
    public void cipherApiEncryptsAndDecryptsBack() {
        CipherApi api = load("CipherApi", CipherApi.class);

        EncryptParam encrypt = new EncryptParam();
        encrypt.encryptStr = "store-42";
        encrypt.encryptKey = "secret";
        encrypt.encryptType = CipherType.AES_ECB_TYPE;
        Recorder encrypted = new Recorder();
        api.encrypt(encrypt, contextFor("encrypt", encrypted));
        assertNull(encrypted.fail);
        JsonObject response = JsonParser.parseString(encrypted.success).getAsJsonObject();
        assertEquals(200, response.get("code").getAsInt());
        assertEquals("encrypt", response.get("name").getAsString());
        // The cipher text sits at data.result; the test checks only that it differs from the plain
        // text, not how it is encoded.
        String cipherText = response.getAsJsonObject("data").get("result").getAsString();
        assertNotEquals("store-42", cipherText);

        DecryptParam decrypt = new DecryptParam();
        decrypt.decryptStr = cipherText;
        // The same key and type as the encryption are needed for the text to come back as
        // "store-42".
        decrypt.decryptKey = "secret";
        decrypt.decryptType = CipherType.AES_ECB_TYPE;
        Recorder decrypted = new Recorder();
        api.decrypt(decrypt, contextFor("decrypt", decrypted));
        assertEquals("store-42", JsonParser.parseString(decrypted.success).getAsJsonObject()
                .getAsJsonObject("data").get("result").getAsString());
    }

    @Test
    public void cipherApiRefusesUnknownTypeAndMissingParams() {
        CipherApi api = load("CipherApi", CipherApi.class);

        EncryptParam encrypt = new EncryptParam();
        encrypt.encryptStr = "x";
        encrypt.encryptKey = "k";
        // A type value CipherApi rejects: the answer must come through onFail with typeErrorCode
        // and leave success null.
        encrypt.encryptType = 9;
        Recorder unknownType = new Recorder();
        api.encrypt(encrypt, contextFor("encrypt", unknownType));
        assertNull(unknownType.success);
        JsonObject error = JsonParser.parseString(unknownType.fail).getAsJsonObject();
        assertEquals(CipherApi.typeErrorCode, error.get("errorCode").getAsInt());

        Recorder missing = new Recorder();
        // A null param must produce paramErrorCode through onFail rather than an exception.
        api.decrypt(null, contextFor("decrypt", missing));
        assertEquals(CipherApi.paramErrorCode,
                JsonParser.parseString(missing.fail).getAsJsonObject().get("errorCode").getAsInt());
    }

    @Test
    public void timeApiReportsTheDeviceClocks() {
        TimeApi api = load("time", TimeApi.class);
        Recorder recorder = new Recorder();
        // Taken before the call, so a deviceTime read from the same clock can be no smaller.
        long before = System.currentTimeMillis();
        api.getCurrentTime(contextFor("getCurrentTime", recorder));
        JsonObject data = JsonParser.parseString(recorder.success).getAsJsonObject().getAsJsonObject("data");
        assertTrue(data.get("deviceTime").getAsLong() >= before);
        // Only non-negativity is checked, since the exact sleep time cannot be predicted.
        assertTrue(data.get("systemSleepTime").getAsLong() >= 0);
    }
}
