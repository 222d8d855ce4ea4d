/*
 * Calls MSI APIs by name through an `ApiPortal` built with a test activity context and an event
 * dispatcher that records each event as a string. `call` builds a request from a name, the default
 * scope and optional arguments. `Answer` waits up to 10 seconds for either callback. The tests
 * check the codes and data of the answers for valid calls, for unknown names, for bad arguments
 * and for a call made without an activity.
 */
package com.meituan.msi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.singleton.CityControllerSingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.cipher.CipherType;
import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.EventType;
import com.meituan.msi.bean.StringRequestData;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.dispather.IEventDispatcher;
import com.sankuai.meituan.city.CityController;
import com.sankuai.meituan.city.ICityProvider;
import com.sankuai.meituan.model.dao.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A container calls MSI APIs by name through the portal, as the MRN container's MsiApiManager
 * builds it: the call is routed to the API the ServiceLoader table names, its arguments are read
 * and checked, and the answer comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiPortalTest {

    /**
     * Only the first callback releases the latch, and await() fails the test if neither success
     * nor failure arrives within 10 seconds.
     */
    static final class Answer implements ApiCallback<String> {
        final CountDownLatch latch = new CountDownLatch(1);
        String success;
        String fail;

        @Override
        public void onSuccess(String result) {
            success = result;
            latch.countDown();
        }

        @Override
        public void onFail(String result) {
            fail = result;
            latch.countDown();
        }

        Answer await() throws InterruptedException {
            assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private static ApiPortal portal() {
        // A portal with no activity, whose events go to a list that is thrown away.
        return portal(null, new ArrayList<>());
    }

    private static ApiPortal portal(Activity activity, List<String> events) {
        // as the app's start does (CommonAppInitTask)
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
        ApiPortal.Builder builder = new ApiPortal.Builder();
        // The activity may be null, the lifecycle state is null and activity results are never
        // delivered; the tests for calendar and headset status rely on whether an activity is
        // given.
        builder.setActivityContext(new IActivityContext() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public Lifecycle.State getLifecycleState() {
                return null;
            }

            @Override
            public void startActivityForResult(int requestCode, Intent intent, IActivityResultCallBack callBack) {
            }
        });
        builder.setEventDispatcher(new IEventDispatcher() {
            @Override
            public void dispatch(EventType type, String name, String data, BroadcastEvent event) {
                // When a broadcast event is given its data is recorded, otherwise the raw data
                // string; both are serialized with Gson after the event name.
                events.add(name + " " + new Gson().toJson(event == null ? data : event.getData()));
            }

            @Override
            public void dispatchInner(String to, String eventName) {
            }
        });
        return builder.build();
    }

    /**
     * Every call goes to the default scope; args is left out of the map entirely when null.
     */
    private static StringRequestData call(String name, Object args) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("scope", "default");
        if (args != null) {
            params.put("args", args);
        }
        return new StringRequestData.Builder().setParams(params).build();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void asyncCallByNameAnswersThroughTheCallback() throws Exception {
        ApiPortal portal = portal();
        Map<String, Object> args = new HashMap<>();
        args.put("encryptStr", "order-7");
        args.put("encryptKey", "key");
        args.put("encryptType", CipherType.AES_ECB_TYPE);
        Answer encrypted = new Answer();
        // The cipher text from encrypt is fed back to decrypt with the same key and type, so a
        // full round trip must give "order-7" again.
        portal.asyncInvoke(call("encrypt", args), encrypted);
        encrypted.await();
        assertNull(encrypted.fail);
        JsonObject response = json(encrypted.success);
        assertEquals(200, response.get("code").getAsInt());
        String cipherText = response.getAsJsonObject("data").get("result").getAsString();
        assertNotEquals("order-7", cipherText);

        Map<String, Object> back = new HashMap<>();
        back.put("decryptStr", cipherText);
        back.put("decryptKey", "key");
        back.put("decryptType", CipherType.AES_ECB_TYPE);
        Answer decrypted = new Answer();
        portal.asyncInvoke(call("decrypt", back), decrypted);
        decrypted.await();
        assertEquals("order-7", json(decrypted.success).getAsJsonObject("data").get("result").getAsString());
    }

    @Test
    public void syncCallReturnsTheApisAnswer() {
        long before = System.currentTimeMillis();
        JsonObject response = json(portal().syncInvoke(call("getCurrentTimeSync", null)));
        assertEquals(200, response.get("code").getAsInt());
        assertTrue(response.getAsJsonObject("data").get("deviceTime").getAsLong() >= before);
    }

    @Test
    public void unknownApiAndBadArgumentsFailBeforeAnyApiRuns() throws Exception {
        ApiPortal portal = portal();
        Answer unknown = new Answer();
        // The name isn't in the API table, so the portal fails with 404 before any API runs.
        portal.asyncInvoke(call("noSuchApi", null), unknown);
        assertEquals(404, json(unknown.await().fail).get("code").getAsInt());

        Map<String, Object> style = new HashMap<>();
        style.put("style", "red");
        // "red" isn't an accepted style, so the call fails with 400 and its message names the
        // style field.
        JsonObject badValue = json(portal.syncInvoke(call("setStatusBarStyle", style)));
        assertEquals(400, badValue.get("code").getAsInt());
        assertTrue(badValue.get("msg").getAsString().contains("style"));

        Answer empty = new Answer();
        // A request with no params at all fails with 400.
        portal.asyncInvoke(new StringRequestData.Builder().build(), empty);
        assertEquals(400, json(empty.await().fail).get("code").getAsInt());
    }

    @Test
    public void calendarChecksItsEventAndAsksForThePermissionFromAnActivity() throws Exception {
        ApiPortal portal = portal();
        Map<String, Object> event = new HashMap<>();
        event.put("title", "stock take");
        event.put("startTime", 5);
        event.put("switchToCalendar", true);
        Answer badStart = new Answer();
        // A startTime of 5 is rejected with 400 and a message naming startTime, before anything is
        // written.
        portal.asyncInvoke(call("addPhoneCalendar", event), badStart);
        JsonObject response = json(badStart.await().fail);
        assertEquals(400, response.get("code").getAsInt());
        assertTrue(response.get("msg").getAsString().contains("startTime"));

        // written into the calendar directly, it needs the calendar permission, asked from an
        // activity; this container has none
        event.put("startTime", 1_700_000_000_000L);
        // The end lies 360000 ms (six minutes) after the start; with switchToCalendar false the
        // event is written directly, which needs an activity to ask for the permission, and none
        // is set, hence 500.
        event.put("endTime", 1_700_000_360_000L);
        event.put("switchToCalendar", false);
        Answer noActivity = new Answer();
        portal.asyncInvoke(call("addPhoneCalendar", event), noActivity);
        assertEquals(500, json(noActivity.await().fail).get("code").getAsInt());
    }

    @Test
    public void pinShortcutNeedsItsNameIconLinkAndKey() {
        Map<String, Object> shortcut = new HashMap<>();
        shortcut.put("name", "Orders");
        shortcut.put("key", "orders");
        shortcut.put("protocol", "shuguopai://app/splash");
        // The icon is left out, so the call fails with 500 and errorCode 2.
        JsonObject response = json(portal().syncInvoke(call("addPinShortcut", shortcut)));
        assertEquals(500, response.get("code").getAsInt());
        assertEquals(2, response.get("errorCode").getAsInt());
    }

    @Test
    public void networkStatusAnswersEvenWithoutTheLocationPermission() throws Exception {
        Answer status = new Answer();
        portal().asyncInvoke(call("getNetworkStatus", null), status);
        JsonObject data = json(status.await().success).getAsJsonObject("data");
        // the host's default network is a connected mobile one
        assertTrue(data.get("isConnected").getAsBoolean());
        assertNotEquals("none", data.get("networkType").getAsString());
    }

    @Test
    public void cityInfoAnswersTheCurrentCity() throws Exception {
        ApiPortal portal = portal();
        // The city API reads its context from this singleton; with no city chosen yet the first
        // answer fails with "city is null".
        ContextSingleton.setContext(RuntimeEnvironment.getApplication());
        Answer none = new Answer();
        portal.asyncInvoke(call("getCityInfo", null), none);
        assertEquals("city is null", json(none.await().fail).get("msg").getAsString());

        CityController cities = CityControllerSingleton.getCityController();
        cities.setCityProvider(new ICityProvider() {
            @Override
            public List<City> getCities() {
                return Collections.singletonList(new City(10L, "Shanghai", "Shanghai"));
            }
        });
        // After switching to the city with id 10 that the provider offers, the answer carries that
        // id and name.
        cities.switchCity(10L, RuntimeEnvironment.getApplication());
        Answer current = new Answer();
        portal.asyncInvoke(call("getCityInfo", null), current);
        JsonObject city = json(current.await().success).getAsJsonObject("data");
        assertEquals(10L, city.get("id").getAsLong());
        assertEquals("Shanghai", city.get("name").getAsString());
    }

    @Test
    public void audioDeviceChangeSendsPlugEventsUntilStopped() throws Exception {
        List<String> events = new ArrayList<>();
        ApiPortal portal = portal(null, events);
        Map<String, Object> scene = new HashMap<>();
        // The same scene token is passed to start and stop, and the stop call is matched against
        // it.
        scene.put("_mt", Collections.singletonMap("sceneToken", "scene-1"));
        assertNull(portalAnswer(portal, "startAudioDeviceChange", scene).fail);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // The headset broadcast is delivered on the main looper, which must be idled before the
        // recorded events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onAudioDeviceChange {\"type\":\"cable\",\"deviceName\":\"\",\"deviceId\":\"\",\"status\":1}"));

        assertNull(portalAnswer(portal, "stopAudioDeviceChange", scene).fail);
        // A second stop finds no running start and fails with that message.
        assertTrue(portalAnswer(portal, "stopAudioDeviceChange", scene).fail.contains("no start audio device change"));
    }

    /**
     * Sends one async call and blocks until it has been answered.
     */
    private static Answer portalAnswer(ApiPortal portal, String name, Object args) throws InterruptedException {
        Answer answer = new Answer();
        portal.asyncInvoke(call(name, args), answer);
        return answer.await();
    }

    @Test
    public void headsetStatusReadsTheWiredHeadsetOfThePagesActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The portal is given the activity whose audio manager has the wired headset on;
        // deviceType 2 is the value this check uses.
        JsonObject data = json(portal(activity, new ArrayList<>()).syncInvoke(
                call("getHeadsetStatus", Collections.singletonMap("deviceType", 2)))).getAsJsonObject("data");
        assertTrue(data.get("isConnected").getAsBoolean());
        assertEquals("Wired Headset", data.get("deviceName").getAsString());
    }

    @Test
    public void systemSoundEffectPlaysItsTone() {
        JsonObject response = json(portal().syncInvoke(call("playSystemSoundEffect", Collections.singletonMap("soundId", 24))));
        assertEquals(200, response.get("code").getAsInt());
    }

    @Test
    public void localIpAddressAnswers() {
        assertEquals(200, json(portal().syncInvoke(call("getLocalIPAddress", null))).get("code").getAsInt());
    }

    @Test
    public void samplingAndMetricsReportsAreTaken() {
        ApiPortal portal = portal();
        Map<String, Object> sampling = new HashMap<>();
        sampling.put("generalRate", 10000);
        // The portal answers 200 to the sampling rate of 10000.
        assertEquals(200, json(portal.syncInvoke(call("customSampling", sampling))).get("code").getAsInt());
        StringRequestData report = call("reportMSIMetrics",
                Collections.singletonMap("metrics", "[{\"name\":\"page.load\",\"value\":12}]"));
        // The metrics report goes to the private scope, not the default one set in call().
        report.getParams().put("scope", "private");
        assertEquals(200, json(portal.syncInvoke(report)).get("code").getAsInt());
    }
}
