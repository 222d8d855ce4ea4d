/*
 * Builds a ReactApplicationContext on a CatalystInstanceImpl whose device-event emitter is a proxy
 * that records the data of every emit, and registers an MSIBridgeModule on it. The first test
 * resumes the host and expects an onWindowInfoChange event on the first resume, none on a resume
 * with an unchanged window, and another once the configuration turns landscape. The second test
 * asks the module synchronously for getWindowInfo and checks the screen width against the display
 * metrics and pixel ratio.
 */
package com.meituan.msi.api.systeminfo;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.mrn.module.msi.MSIBridgeModule;
import com.meituan.msi.ApiPortalGlobalEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An MRN page hears MSI's "onWindowInfoChange" when its host resumes with a window it has not told
 * of yet (the window-change module of the ServiceLoader table), and asks for the window info by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WindowInfoTest {

    /**
     * Collects every emitted payload as a string, other events included; windowEvents picks out
     * the window ones.
     */
    private final List<String> emitted = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private MSIBridgeModule module;

    @Before
    public void setUp() {
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // the page's JS: records what the bridge emits to it
        CatalystInstanceImpl catalyst = new CatalystInstanceImpl() {
            @Override
            @SuppressWarnings("unchecked")
            public synchronized <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                // Every other JS module falls back to the normal lookup.
                if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
                    return super.getJSModule(jsInterface);
                }
                return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface},
                        (proxy, method, args) -> {
                            if ("emit".equals(method.getName())) {
                                // Only the data argument of emit is kept; windowEvents later
                                // searches that string for the event name.
                                emitted.add(String.valueOf(args[1]));
                            }
                            // emit returns void, so null is a fitting return for any method called
                            // on the proxy.
                            return null;
                        });
            }
        };
        // Order matters here: the context is bound to the instance before the module is built, and
        // the module is registered before native modules are initialized.
        reactContext.initializeWithInstance(catalyst);
        module = new MSIBridgeModule(reactContext);
        catalyst.registerNativeModule(module);
        catalyst.initializeNativeModules();
    }

    @Test
    public void thePageHearsTheWindowInfoWhenItsHostResumesWithAChangedWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        reactContext.onHostResume(activity);
        List<String> events = windowEvents();
        // The event list is the failure message, so a wrong count shows what was actually sent.
        assertEquals(events.toString(), 1, events.size());
        assertTrue(events.get(0), events.get(0).contains("\"orientation\":\"portrait\""));

        // the same window again: nothing is sent
        reactContext.onHostPause();
        // Same activity and same configuration after a pause, so the window info has not changed.
        reactContext.onHostResume(activity);
        assertEquals(1, windowEvents().size());

        // Switches the configuration to landscape; the next resume of the same activity must
        // report the new orientation.
        RuntimeEnvironment.setQualifiers("+land");
        reactContext.onHostResume(activity);
        events = windowEvents();
        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(1), events.get(1).contains("\"orientation\":\"landscape\""));
    }

    @Test
    public void thePageAsksForTheWindowInfoByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);

        // syncInvoke takes the request as a JSON string with name and scope and returns the answer
        // as a JSON string.
        JsonObject answer = JsonParser.parseString(
                module.syncInvoke("{\"name\":\"getWindowInfo\",\"scope\":\"default\"}")).getAsJsonObject();

        assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
        JsonObject data = answer.getAsJsonObject("data");
        float ratio = data.get("pixelRatio").getAsFloat();
        // screenWidth is expected in pixel-ratio units: for example, 1080 pixels at a ratio of
        // 2.625 gives 411.4, which rounds to 411.
        assertEquals(Math.round(activity.getResources().getDisplayMetrics().widthPixels / ratio),
                data.get("screenWidth").getAsInt());
        assertTrue(data.toString(), data.get("windowHeight").getAsInt() > 0);
        // The _mt object must also carry windowFontScale.
        assertTrue(data.toString(), data.getAsJsonObject("_mt").has("windowFontScale"));
    }

    /**
     * Keeps only payloads mentioning onWindowInfoChange, in the order they were emitted.
     */
    private List<String> windowEvents() {
        List<String> events = new ArrayList<>();
        for (String data : emitted) {
            if (data.contains("onWindowInfoChange")) {
                events.add(data);
            }
        }
        return events;
    }
}
