/*
 * Exercises the A/B strategy client against a fake call factory that answers every request with
 * SERVER_JSON, a payload of two strategies. The first test goes through ABTestV2Factory; the
 * others build ABTestImpl directly with a config of their own. Fetch answers are handled on the
 * main thread, so await idles the main looper and polls until a lookup returns something non-null.
 * The disk cache and the status storage outlive a single test: the cache test uses a fresh version
 * string, and the dev-switch test puts its switch back in a finally block.
 */
package com.sankuai.meituan.abtestv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.meituan.abtestv2.mode.ABTestServerData;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

/** The A/B strategy client: a fetch from the strategy server, its disk cache across versions, the dev switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ABTestV2Test {

    /**
     * Two tasks: exp_keep has canUpdateCache false, linkId "a,b" and one parameter; exp_drop has
     * canUpdateCache true, linkId "b" and no parameters.
     */
    private static final String SERVER_JSON = "{\"body\":{\"tasks\":["
            + "{\"testKey\":\"exp_keep\",\"strategyKey\":\"s1\",\"flowKey\":\"f1\",\"strategyInfo\":\"i1\",\"layerId\":7,"
            + "\"linkId\":\"a,b\",\"canUpdateCache\":false,"
            + "\"params\":{\"color\":{\"paramKey\":\"color\",\"paramType\":1,\"paramValue\":\"red\"}}},"
            + "{\"testKey\":\"exp_drop\",\"strategyKey\":\"s2\",\"flowKey\":\"f2\",\"strategyInfo\":\"i2\",\"layerId\":8,"
            + "\"linkId\":\"b\",\"canUpdateCache\":true}]}}";

    /** The strategy server as seen through the call factory: answers every request with SERVER_JSON. */
    private static final class StrategyServer implements RawCall.Factory {
        /**
         * A thread-safe list, so the test thread can read the URLs while requests are recorded
         * from wherever the client calls get.
         */
        final List<String> urls = new CopyOnWriteArrayList<>();

        @Override
        public RawCall get(final Request request) {
            // Every request URL is recorded, and the first test checks the last one.
            urls.add(request.url());
            return new RawCall() {
                @Override
                public Request request() {
                    return request;
                }

                @Override
                public RawResponse execute() throws java.io.IOException {
                    // A new body and stream are made on each execute, so repeated fetches never
                    // share a half-read stream.
                    byte[] bytes = SERVER_JSON.getBytes(StandardCharsets.UTF_8);
                    return new RawResponse.Builder().url(request.url()).code(200).reason("OK")
                            .headers(Collections.<Header>emptyList())
                            .body(ResponseBody.create("application/json", bytes.length, new ByteArrayInputStream(bytes)))
                            .build();
                }

                @Override
                public void cancel() {
                }
            };
        }
    }

    /** The process keeps the first call factory it is given (ABTestRetrofit is one per process). */
    private static final StrategyServer SERVER = new StrategyServer();

    /**
     * Everything but the version is fixed; the version is what the cache test changes.
     */
    private static IABTestConfig config(final String version) {
        return new IABTestConfig() {
            @Override
            public String getUuid() {
                return "uuid-1";
            }

            @Override
            public String getCityId() {
                return "10";
            }

            @Override
            public String getAppName() {
                return "store";
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // A ten-second deadline, after which the last value, possibly null, is returned.
        long end = System.currentTimeMillis() + 10000;
        T v = value.get();
        // null means "not yet", so a value that should stay null cannot be awaited; the tests
        // first await a non-null result and then check null lookups directly.
        while (v == null && System.currentTimeMillis() < end) {
            // The fetch's answer comes back on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            v = value.get();
        }
        return v;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void fetchedStrategiesReachListenersAndLookups() throws Exception {
        // The factory is given its config before getInstance is called.
        ABTestV2Factory.init(config("1.0"));
        final ABTestInterface abTest = ABTestV2Factory.getInstance(app()).setCallFactory(SERVER);
        final CountDownLatch received = new CountDownLatch(1);
        abTest.addListener(new ABTestListener() {
            @Override
            public void onDataReceived(ABTestServerData serverData) {
                received.countDown();
            }
        });

        abTest.fetchStrategies("store", "uuid-1", "10");

        // The supplier returns the latch once it has reached zero and null until then, so await
        // waits for the listener.
        assertNotNull(await(() -> received.getCount() == 0 ? received : null));
        String url = SERVER.urls.get(SERVER.urls.size() - 1);
        assertTrue(url, url.startsWith("https://api.example/abtest/arena/strategies?platform=android&uuid=uuid-1&appName=&cityId=10&version=1.0"));
        assertEquals("s1", abTest.getStrategyKey("exp_keep"));
        assertNull(abTest.getStrategyKey("unknown"));
        ABTestStrategy strategy = abTest.getStrategy("exp_keep");
        // The strategy's fields are filled from the task as the asserts show: startTime is flowKey
        // and strategyKey joined by an underscore ("f1" and "s1" give "f1_s1"), endTime is
        // strategyInfo, and status is layerId.
        assertEquals("f1_s1", strategy.startTime);
        assertEquals("i1", strategy.endTime);
        assertEquals(7, strategy.status);
        assertEquals("red", strategy.extraParams.get("color").paramValue);
        // linkId is split on commas, so "a,b" puts exp_keep under both a and b: b gets both
        // strategies and a gets only exp_keep.
        Map<String, String> linked = abTest.getLinkedStrategies("b");
        assertEquals("s1", linked.get("exp_keep"));
        assertEquals("s2", linked.get("exp_drop"));
        assertEquals(Collections.singletonMap("exp_keep", "s1"), abTest.getLinkedStrategies("a"));
        assertTrue(abTest.isInitialized());
    }

    @Test
    public void afterAVersionChangeOnlyLongLivedStrategiesLoadFromTheCache() throws Exception {
        // Versions of their own: the storage keeps the last version seen between tests.
        String version = "1." + System.nanoTime();
        final ABTestImpl first = new ABTestImpl(app(), config(version));
        first.setCallFactory(SERVER);
        first.fetchStrategies("store", "uuid-1", "10");
        // This fetch fills the disk cache under this version.
        assertEquals("s2", await(() -> first.getStrategyKey("exp_drop")));

        // Same version: both cached strategies come back.
        final ABTestImpl sameVersion = new ABTestImpl(app(), config(version));
        // This instance does not fetch; the value comes from the cache, and await is needed
        // because it does not appear at once.
        assertEquals("s2", await(() -> sameVersion.findStrategyKey("exp_drop")));
        assertEquals("s1", sameVersion.findStrategyKey("exp_keep"));

        // New version: the updatable strategy is gone, the long-lived one stays.
        final ABTestImpl newVersion = new ABTestImpl(app(), config(version + ".1"));
        assertEquals("s1", await(() -> newVersion.findStrategyKey("exp_keep")));
        // The updatable strategy is dropped on a version change, so its lookup is null at once.
        assertNull(newVersion.getStrategyKey("exp_drop"));
        // Loading from the cache alone leaves the client not initialised, unlike after the fetch
        // in the first test.
        assertTrue(!newVersion.isInitialized());
    }

    @Test
    public void theDevSwitchServesTheDevConfigInsteadOfTheServer() throws Exception {
        final ABTestImpl abTest = new ABTestImpl(app(), config("1.0"));
        abTest.setCallFactory(SERVER);
        abTest.fetchStrategies("store", "uuid-1", "10");
        assertEquals("s1", await(() -> abTest.getStrategyKey("exp_keep")));

        // The shared status storage read by the client; the dev config and the switch are both
        // kept in it.
        CIPStorageCenter status = CIPStorageCenter.instance(app(), "mtplatform_status", 2);
        // The dev config maps a test key to the strategy key to serve.
        status.setString("abtestv2_dev_config_pref", "{\"exp_keep\":\"dev\"}");
        // Only the switch is set inside try, so the finally always turns it back off, even when an
        // assert fails.
        try {
            status.setInteger("abtestv2_setting_switcher_pref", 1);

            // The switch takes effect on a later lookup without a new fetch, which is why the
            // lookup is polled.
            assertEquals("dev", await(() -> "dev".equals(abTest.getStrategyKey("exp_keep")) ? "dev" : null));
            ABTestStrategy strategy = abTest.getStrategy("exp_keep");
            assertNotNull(strategy);
            // Matches the flowKey_strategyKey form with an empty flow key: "" and "dev" give
            // "_dev".
            assertEquals("_dev", strategy.startTime);
            // Keys missing from the dev config return null while the switch is on, even though the
            // server sent exp_drop.
            assertNull(abTest.getStrategyKey("exp_drop"));
        } finally {
            // Setting the switch back to 0 returns later tests to the server data.
            status.setInteger("abtestv2_setting_switcher_pref", 0);
        }
    }
}
