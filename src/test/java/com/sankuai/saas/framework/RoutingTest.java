/*
 * Exercises the bundle framework's router. Each test adds routes and conditions parsed from JSON,
 * routes URIs through BundlePlatform.routeObservable, and checks the result code, the started
 * intent, and the shared calls list. That list records the order in which the static condition and
 * action methods below ran. With targetType 1, a route starts the activity named by targetClz.
 * With targetType 2, it calls the static method of targetClz named by "method". The platform's
 * registry lasts for the whole process, so each test removes what it added in finally, and setUp
 * clears calls.
 */
package com.sankuai.saas.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.route.enumeration.RouteResult;
import com.sankuai.saas.framework.route.fallback.IRouteFallback;
import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.Subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bundle framework's routing rules, on routes and conditions given as a bundle's JSON config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoutingTest {

    /**
     * Static because the framework calls the static methods below, which have no instance to write
     * to. It is cleared before each test.
     */
    static final List<String> calls = new ArrayList<>();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        calls.clear();
        try {
            BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        } catch (RuntimeException alreadySet) {
            // the platform keeps its first config for the whole process
        }
    }

    /**
     * Parses a JSON array of routes with the given target type and registers them at once. The
     * returned list is what removeRoutes needs to undo exactly this registration.
     */
    private static List<RouteInfo> routes(String json, int targetType) {
        List<RouteInfo> routes = new ArrayList<>();
        JsonParser.parseRoutes(JSON.parseArray(json), routes, targetType);
        BundlePlatform.addRoutes(routes);
        return routes;
    }

    /**
     * Same as routes, but for conditions: they are parsed, registered, and returned for
     * removeConditions.
     */
    private static List<ConditionInfo> conditions(String json) {
        List<ConditionInfo> conditions = new ArrayList<>();
        JsonParser.parseConditions(JSON.parseArray(json), conditions);
        BundlePlatform.addConditions(conditions);
        return conditions;
    }

    /** The route's result; a router answers only once its screen reports back, so null till then. */
    private Integer route(String uri) {
        List<Integer> results = new ArrayList<>();
        BundlePlatform.routeObservable(app, uri).subscribe(results::add);
        // Only the first emitted result counts. If nothing has been emitted by the time subscribe
        // returns, the answer is null.
        return results.isEmpty() ? null : results.get(0);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    // ---- conditions the routes below depend on: static methods, as the framework calls them ----

    public static boolean allow(RouteMessage message) {
        // Recording the host and path shows that the message a condition receives is the route
        // being taken. Returning true lets routing go on.
        calls.add("allow:" + message.getHostAndPath());
        return true;
    }

    public static boolean login(RouteMessage message) {
        calls.add("login");
        return true;
    }

    /**
     * A sync condition refuses by returning false. The route then fails with CONDITION_REFUSED and
     * nothing is started.
     */
    public static boolean refuse(RouteMessage message) {
        calls.add("refuse");
        return false;
    }

    /**
     * An async condition answers through the subject instead of a return value. Sending true lets
     * the route go on.
     */
    public static void agreement(RouteMessage message, Subject<Boolean, Boolean> subject) {
        calls.add("agreement");
        subject.onNext(true);
    }

    /**
     * Throws before answering the subject. A route that depends on it then fails with
     * CONDITION_INVOKE_FAILED.
     */
    public static void broken(RouteMessage message, Subject<Boolean, Boolean> subject) {
        calls.add("broken");
        throw new IllegalStateException("broken");
    }

    /**
     * Query parameters reach an action through getParams, for example "?id=3" records "open:3".
     * The value sent to the subject becomes the route's result.
     */
    public static void open(RouteMessage message, Subject<Integer, Integer> subject) {
        calls.add("open:" + message.getParams().get("id"));
        subject.onNext(RouteResult.SUCCESS);
    }

    /**
     * An action that throws makes the route answer ACTION_INVOKE_FAILED instead of propagating the
     * exception.
     */
    public static void crash(RouteMessage message, Subject<Integer, Integer> subject) {
        calls.add("crash");
        throw new IllegalStateException("the action fails");
    }

    @Test
    public void plainRouteWinsOverPatternAndCarriesItsParams() {
        // Both routes match "fwtest/detail". The pattern route has priority 9, yet the exact-URI
        // route (matchType 2) is the one taken.
        List<RouteInfo> added = routes("[{\"matchType\":1,\"uriPattern\":\".*fwtest/.*\",\"targetClz\":\"android.app.ListActivity\",\"priority\":9},"
                + "{\"matchType\":2,\"uri\":\"fwtest/detail\",\"targetClz\":\"android.app.Activity\"}]", 1);
        try {
            // Written with the scheme here and without it below, so both forms are routed. The
            // query "id=7" arrives as the string extra "id".
            route("shuguopai://fwtest/detail?id=7");
            Intent plain = nextStarted();
            assertEquals(Activity.class.getName(), plain.getComponent().getClassName());
            assertEquals("7", plain.getStringExtra("id"));

            // "fwtest/other" has no exact route, so only the pattern ".*fwtest/.*" matches and its
            // ListActivity is started.
            route("fwtest/other");
            assertEquals("android.app.ListActivity", nextStarted().getComponent().getClassName());
        } finally {
            BundlePlatform.removeRoutes(added);
        }
    }

    @Test
    public void actionRunsItsMethod() {
        // targetType 2 makes this an action. targetClz names this test class and "method" names
        // its static open method.
        List<RouteInfo> added = routes("[{\"matchType\":2,\"uri\":\"fwtest/open\",\"targetClz\":\""
                + RoutingTest.class.getName() + "\",\"method\":\"open\"}]", 2);
        try {
            assertEquals(Integer.valueOf(RouteResult.SUCCESS), route("fwtest/open?id=3"));
            assertEquals("[open:3]", calls.toString());
        } finally {
            BundlePlatform.removeRoutes(added);
        }
    }

    @Test
    public void anActionThatThrowsFailsTheRoute() {
        List<RouteInfo> added = routes("[{\"matchType\":2,\"uri\":\"fwtest/broken\",\"targetClz\":\""
                + RoutingTest.class.getName() + "\",\"method\":\"crash\"}]", 2);
        try {
            assertEquals(Integer.valueOf(RouteResult.ACTION_INVOKE_FAILED), route("fwtest/broken"));
            assertEquals("[crash]", calls.toString());
        } finally {
            BundlePlatform.removeRoutes(added);
        }
    }

    @Test
    public void unmatchedUriFallsBack() {
        List<String> seen = new ArrayList<>();
        IRouteFallback fallback = (context, message) -> seen.add(message.getHostAndPath());
        // With no fallback registered, an unmatched URI answers NO_MATCH_TARGET.
        assertEquals(Integer.valueOf(RouteResult.NO_MATCH_TARGET), route("fwtest/nowhere"));
        BundlePlatform.addRouteFallback(fallback);
        try {
            // Once a fallback is added, it receives the unmatched host and path and the route
            // counts as SUCCESS.
            assertEquals(Integer.valueOf(RouteResult.SUCCESS), route("fwtest/nowhere"));
            assertEquals("[fwtest/nowhere]", seen.toString());
        } finally {
            BundlePlatform.removeRouteFallback(fallback);
        }
    }

    @Test
    public void conditionsRunAfterTheirDependenciesAndCanRefuse() {
        String clz = RoutingTest.class.getName();
        // The chain is allow, which depends on login, which depends on the async agreement. refuse
        // has no dependencies.
        List<ConditionInfo> added = conditions("["
                + "{\"sync\":true,\"uri\":\"fwtest.allow\",\"targetClz\":\"" + clz + "\",\"method\":\"allow\",\"dependencies\":[\"fwtest.login\"]},"
                + "{\"sync\":true,\"uri\":\"fwtest.login\",\"targetClz\":\"" + clz + "\",\"method\":\"login\",\"dependencies\":[\"fwtest.agreement\"]},"
                + "{\"sync\":false,\"uri\":\"fwtest.agreement\",\"targetClz\":\"" + clz + "\",\"method\":\"agreement\"},"
                + "{\"sync\":true,\"uri\":\"fwtest.refuse\",\"targetClz\":\"" + clz + "\",\"method\":\"refuse\"}]");
        // guarded needs allow. closed lists refuse first, then allow.
        List<RouteInfo> routes = routes("[{\"matchType\":2,\"uri\":\"fwtest/guarded\",\"targetClz\":\"android.app.Activity\",\"dependencies\":[\"fwtest.allow\"]},"
                + "{\"matchType\":2,\"uri\":\"fwtest/closed\",\"targetClz\":\"android.app.Activity\",\"dependencies\":[\"fwtest.refuse\",\"fwtest.allow\"]}]", 1);
        try {
            route("fwtest/guarded");
            // Each condition runs only after everything it depends on: agreement, then login, then
            // allow.
            assertEquals("[agreement, login, allow:fwtest/guarded]", calls.toString());
            assertEquals(Activity.class.getName(), nextStarted().getComponent().getClassName());

            calls.clear();
            assertEquals(Integer.valueOf(RouteResult.CONDITION_REFUSED), route("fwtest/closed"));
            // Only refuse ran. Its false answer ended the route before fwtest.allow or any of its
            // chain ran.
            assertEquals("[refuse]", calls.toString());
            assertNull(nextStarted());
        } finally {
            BundlePlatform.removeRoutes(routes);
            BundlePlatform.removeConditions(added);
        }
    }

    @Test
    public void aConditionSharedByTwoDependenciesRunsOnce() {
        String clz = RoutingTest.class.getName();
        // A diamond: top depends on left and right, and both of those depend on base.
        List<ConditionInfo> added = conditions("["
                + "{\"sync\":true,\"uri\":\"fwtest.top\",\"targetClz\":\"" + clz + "\",\"method\":\"login\",\"dependencies\":[\"fwtest.left\",\"fwtest.right\"]},"
                + "{\"sync\":true,\"uri\":\"fwtest.left\",\"targetClz\":\"" + clz + "\",\"method\":\"login\",\"dependencies\":[\"fwtest.base\"]},"
                + "{\"sync\":true,\"uri\":\"fwtest.right\",\"targetClz\":\"" + clz + "\",\"method\":\"allow\",\"dependencies\":[\"fwtest.base\"]},"
                + "{\"sync\":false,\"uri\":\"fwtest.base\",\"targetClz\":\"" + clz + "\",\"method\":\"agreement\"}]");
        List<RouteInfo> routes = routes("[{\"matchType\":2,\"uri\":\"fwtest/diamond\",\"targetClz\":\"android.app.Activity\",\"dependencies\":[\"fwtest.top\"]}]", 1);
        try {
            route("fwtest/diamond");
            // base (agreement) ran once even though two conditions need it. Then left (login) and
            // right (allow) ran, and top (login) ran last.
            assertEquals("[agreement, login, allow:fwtest/diamond, login]", calls.toString());
            assertEquals(Activity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            BundlePlatform.removeRoutes(routes);
            BundlePlatform.removeConditions(added);
        }
    }

    @Test
    public void anAsyncConditionThatThrowsFailsTheRoute() {
        String clz = RoutingTest.class.getName();
        List<ConditionInfo> added = conditions("["
                + "{\"sync\":false,\"uri\":\"fwtest.broken\",\"targetClz\":\"" + clz + "\",\"method\":\"broken\"}]");
        List<RouteInfo> routes = routes("[{\"matchType\":2,\"uri\":\"fwtest/broken\",\"targetClz\":\"android.app.Activity\",\"dependencies\":[\"fwtest.broken\"]}]", 1);
        try {
            // An async condition that throws gives CONDITION_INVOKE_FAILED, and the route's
            // activity is not started.
            assertEquals(Integer.valueOf(RouteResult.CONDITION_INVOKE_FAILED), route("fwtest/broken"));
            assertEquals("[broken]", calls.toString());
            assertNull(nextStarted());
        } finally {
            BundlePlatform.removeRoutes(routes);
            BundlePlatform.removeConditions(added);
        }
    }

    @Test
    public void loopedOrMissingConditionsFailTheRoute() {
        String clz = RoutingTest.class.getName();
        // a and b depend on each other, so their dependencies form a loop.
        List<ConditionInfo> added = conditions("["
                + "{\"sync\":true,\"uri\":\"fwtest.a\",\"targetClz\":\"" + clz + "\",\"method\":\"allow\",\"dependencies\":[\"fwtest.b\"]},"
                + "{\"sync\":true,\"uri\":\"fwtest.b\",\"targetClz\":\"" + clz + "\",\"method\":\"allow\",\"dependencies\":[\"fwtest.a\"]}]");
        List<RouteInfo> routes = routes("[{\"matchType\":2,\"uri\":\"fwtest/looped\",\"targetClz\":\"android.app.Activity\",\"dependencies\":[\"fwtest.a\"]},"
                + "{\"matchType\":2,\"uri\":\"fwtest/missing\",\"targetClz\":\"android.app.Activity\",\"dependencies\":[\"fwtest.none\"]}]", 1);
        try {
            assertEquals(Integer.valueOf(RouteResult.UNKNOWN_EXCEPTION), route("fwtest/looped"));
            assertEquals(Integer.valueOf(RouteResult.UNKNOWN_EXCEPTION), route("fwtest/missing"));
            // Neither the loop nor the unknown "fwtest.none" ran any condition method before the
            // route failed with UNKNOWN_EXCEPTION.
            assertEquals("[]", calls.toString());
            assertNull(nextStarted());
        } finally {
            BundlePlatform.removeRoutes(routes);
            BundlePlatform.removeConditions(added);
        }
    }
}
