package com.sankuai.scsx.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.base.push.pushservice.Push;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host: the Application comes from the manifest; this delivers the
 * launcher intent (or a given URI), follows each activity the app starts, clicks the texts asked
 * for, and prints each screen (class and visible texts) with a PNG of it.
 */
final class AppHost {

    /** One screen as shown: the activity and the texts of its window and its open dialogs. */
    static final class Screen {
        final Activity activity;
        final List<String> texts;

        Screen(Activity activity, List<String> texts) {
            this.activity = activity;
            this.texts = texts;
        }
    }

    private final File shots;
    private final List<Screen> screens = new ArrayList<>();
    /** Each activity launched, with its controller (its lifecycle as the system drives it). */
    private final Map<Activity, ActivityController<?>> launched = new LinkedHashMap<>();
    private final Set<Activity> finished = new HashSet<>();
    /** Each activity started for a result, with the page that started it and the intent it was started with. */
    private final Map<Activity, Activity> callers = new LinkedHashMap<>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final Deque<String> pending = new ArrayDeque<>();
    private Activity current;
    /** The system's runtime permission prompt on screen, not yet answered. */
    private Intent prompt;
    private boolean promptShown;
    /** Key presses wait for the page calls (keysAfterCalls). */
    private boolean keysWait;
    private int toastsShown;
    /** The texts of the snackbars that a page showed since its screen was last printed. */
    private final List<String> snackbars = new ArrayList<>();
    /** How many services the app had started when the page's calls began. */
    private int servicesShown;

    AppHost(File shots) {
        this.shots = shots;
    }

    /**
     * Starts from the launcher, or from {@code uri} as a link would, then follows the app: each
     * activity it starts is launched in turn, and where none is started, the next of
     * {@code clicks} is clicked.
     */
    List<Screen> run(String uri, List<String> clicks, int maxScreens) {
        Application app = RuntimeEnvironment.getApplication();
        // the device's hardware service app is not installed on this host: binding to it fails, as
        // on a device without it (the host would otherwise connect the app to a null binder)
        shadowOf(app).declareActionUnbindable("com.sankuai.hardware.mthardwareservice.HARDWARE_MANAGER");
        install(app);
        pending.addAll(clicks);
        Intent intent = uri == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        List<Screen> shown = follow(intent, maxScreens);
        servicesShown = shadowOf(app).getAllStartedServices().size();
        return shown;
    }

    /** The platform's permissions of normal protection level: a device grants them at install. */
    private static final Set<String> NORMAL_PERMISSIONS = new HashSet<>(Arrays.asList(
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.VIBRATE", "android.permission.WAKE_LOCK"));

    /** As a device installs the app: of the permissions its manifest declares, the normal ones are granted. */
    private static void install(Application app) {
        try {
            String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : declared == null ? new String[0] : declared) {
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Goes on from the screen shown, as after a link or a click: follows the activities started
     * meanwhile (by calls from the page), and the clicks left, on those screens.
     */
    List<Screen> goOn(int maxScreens) {
        return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), screens.size() + maxScreens);
    }

    private List<Screen> follow(Intent intent, int maxScreens) {
        while (screens.size() < maxScreens) {
            if (intent != null && PERMISSION_REQUEST.equals(intent.getAction())) {
                prompt = intent;
                promptShown = false;
                if (!answerPrompt(current)) {
                    break;
                }
                // the page that asked has finished: the one under it shows again
                current = current.isFinishing() ? back(current) : current;
            } else if (intent != null) {
                System.out.println("-- start " + intent.toUri(0));
                current = launch(intent, current);
            } else if (current != null && !pending.isEmpty()) {
                // a text no view shows stays to be clicked: a page call may show it (afterCall, goOn)
                if (keysWait && isKeys(pending.peek()) || !step(current, pending.peek())) {
                    break;
                }
                pending.poll();
                settleTap(current);
            } else {
                break;
            }
            if (current != null) {
                show(current);
            }
            if (results() && current != null && current.isFinishing()) {
                // the page that asked for the result shows again, with it
                current = back(current);
                show(current);
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return screens;
    }

    /**
     * After a call from {@code page}: lets the call's work run, prints each service it starts (with
     * what it is asked to do), then answers what it puts up, a dialog or the system's permission
     * prompt, with the clicks not yet made, in turn.
     */
    void afterCall(Activity page) {
        keysWait = false;
        settle();
        List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (Intent service : services.subList(servicesShown, services.size())) {
            StringBuilder extras = new StringBuilder();
            for (String key : service.getExtras() == null ? new HashSet<String>() : service.getExtras().keySet()) {
                extras.append(' ').append(key).append('=').append(service.getExtras().get(key));
            }
            System.out.println("-- service " + service.getComponent().getClassName() + " started:" + extras);
        }
        servicesShown = services.size();
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (prompt == null && next != null && PERMISSION_REQUEST.equals(next.getAction())) {
                prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                promptShown = false;
            }
            if (prompt != null) {
                // the prompt's answer goes to the page that asked: the one in front
                if (!answerPrompt(current != null && !current.isFinishing() ? current : page)) {
                    return;
                }
            } else if (!pending.isEmpty() && shows(page, pending.peek())) {
                show(page);
                step(page, pending.poll());
                settleTap(page);
            } else if (next != null) {
                // an activity the call starts shows before the next call, as on a device
                System.out.println("-- start " + next.toUri(0));
                Activity started = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), current);
                if (started != null) {
                    current = started;
                    show(current);
                }
            } else if (current != page && current.isFinishing() && below(current) != current) {
                // closed by a later call: the one under it shows again
                current = back(current);
                show(current);
            } else {
                return;
            }
        }
    }

    /** The key presses among the clicks are for the page the calls are made on: they wait for the first call. */
    void keysAfterCalls() {
        keysWait = true;
    }

    private static boolean isKeys(String step) {
        return step.startsWith("KEY:") || step.startsWith("KEYS:") || step.startsWith("SCAN:") || SystemEvents.isAction(step);
    }

    /** Says which of the clicks asked for were not made: no view showed them. */
    void end() {
        if (!pending.isEmpty()) {
            String step = pending.peek();
            int eq = step.indexOf('=');
            System.out.println(eq == 0 ? "-- no field has the focus" : "-- no view shows \"" + (eq < 0 ? step : step.substring(0, eq)) + "\"");
        }
    }

    /**
     * A click (TEXT), typing (HINT=TEXT), keys (KEY:CODE, KEYS:TEXT, SCAN:CODE), a long press (LONG:TEXT), a pull
     * down of the list in front (PULL:) or a device action (SystemEvents: NET:off, NET:on, ...) on
     * {@code activity}; false when no view shows it.
     */
    private static boolean step(Activity activity, String step) {
        if (SystemEvents.isAction(step)) {
            return SystemEvents.act(step);
        }
        if (isKeys(step)) {
            return keys(activity, step);
        }
        if (step.startsWith("LONG:")) {
            return longPress(activity, step.substring("LONG:".length()));
        }
        if (step.equals("PULL:")) {
            return pull(activity);
        }
        int eq = step.indexOf('=');
        return eq < 0 ? click(activity, step) : type(activity, step.substring(0, eq), step.substring(eq + 1));
    }

    private static boolean shows(Activity activity, String step) {
        if (isKeys(step)) {
            return true;
        }
        boolean pull = step.equals("PULL:");
        boolean longPress = step.startsWith("LONG:");
        if (step.equals("LONG:")) {
            return true;
        }
        int eq = longPress ? -1 : step.indexOf('=');
        for (View window : windows(activity)) {
            if (pull || longPress) {
                if (pull ? list(window) != null : find(window, step.substring("LONG:".length())) != null) {
                    return true;
                }
                continue;
            }
            if (eq < 0 ? find(window, step) != null : field(window, step.substring(0, eq)) instanceof EditText) {
                return true;
            }
        }
        return false;
    }

    /** The intent of Activity.requestPermissions (also a fragment's): the system's prompt. */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * The system's runtime permission prompt over {@code activity}, which asked for the permissions
     * (its requestPermissions, or a fragment's): printed once; the next click, 允许 or 拒绝, answers
     * it as the user would: the app is granted or denied them, and the activity gets the result as
     * the system hands it back. False while no answer is given: the prompt stays.
     */
    private boolean answerPrompt(Activity activity) {
        String[] permissions = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (!promptShown) {
            promptShown = true;
            System.out.println("== permission prompt (system): " + String.join(", ", permissions));
            System.out.println("   允许");
            System.out.println("   拒绝");
        }
        String answer = pending.peek();
        if (!"允许".equals(answer) && !"拒绝".equals(answer)) {
            return false;
        }
        pending.poll();
        System.out.println("-- click \"" + answer + "\"");
        boolean granted = "允许".equals(answer);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        if (granted) {
            app.grantPermissions(permissions);
        } else {
            app.denyPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent request = prompt;
        prompt = null;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent(PERMISSION_REQUEST)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
        return true;
    }

    /** The latest activity shown before {@code activity} that is not finishing, else {@code activity}. */
    private Activity below(Activity activity) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity shown = screens.get(i).activity;
            if (shown != activity && !shown.isFinishing()) {
                return shown;
            }
        }
        return activity;
    }

    /**
     * -Dstart.location=LAT,LNG: the device's location fix, the system location service's latest
     * fix from the GPS provider, as the receiver would report it.
     */
    static void location(String latLng) {
        if (latLng.isEmpty()) {
            return;
        }
        String[] parts = latLng.split(",");
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(parts[0].trim());
            longitude = parts.length == 2 ? Double.parseDouble(parts[1].trim()) : Double.NaN;
        } catch (NumberFormatException e) {
            latitude = Double.NaN;
            longitude = Double.NaN;
        }
        if (!(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180)) {
            System.out.println("-- start.location is not LAT,LNG (degrees): " + latLng + "; the device has no fix");
            return;
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        gps.simulateLocation(fix);
        System.out.println("-- the device's location: " + latitude + "," + longitude);
        // As a GPS does: the fix comes again each second of the start's clock, to every listener
        // registered for updates by then.
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                Location again = new Location(fix);
                again.setTime(System.currentTimeMillis());
                again.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                gps.simulateLocation(again);
                main.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * -Dstart.wifi=SSID/BSSID/LEVEL[,SSID/BSSID/LEVEL...]: the Wi-Fi networks around the device, each
     * its name, its access point's address and its signal (dBm), as the system's last scan holds them;
     * a scan the app starts then ends in the system's SCAN_RESULTS broadcast.
     */
    static void wifi(String networks) {
        if (networks.isEmpty()) {
            return;
        }
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (String network : networks.split(",")) {
            String[] parts = network.trim().split("/");
            try {
                android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
                result.SSID = parts[0];
                result.BSSID = parts[1];
                result.level = Integer.parseInt(parts[2]);
                result.frequency = 2437;
                result.timestamp = SystemClock.elapsedRealtime() * 1000;
                results.add(result);
            } catch (RuntimeException e) {
                System.out.println("-- start.wifi: " + network + " is not SSID/BSSID/LEVEL (dBm); the device sees no Wi-Fi");
                return;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        System.out.println("-- the device's Wi-Fi scan: " + networks);
    }

    /**
     * Gives {@code message} (JSON) to the push service's stand-in as the push server would send it,
     * then shows what it leads to: each activity the app starts, and each notification it posts
     * (title and text), which is then tapped, as a user would, and what that opens followed.
     */
    void push(String message) {
        List<Notification> before = notifications();
        System.out.println("-- push " + message);
        try {
            if (new JSONObject(message).has("cmd")) {
                sharkPush(new JSONObject(message));
            } else if (!Push.receiveMessage(RuntimeEnvironment.getApplication(), new JSONObject(message))) {
                System.out.println("-- the push service is not started: nothing is delivered");
                return;
            }
        } catch (JSONException e) {
            System.out.println("-- not a push message: " + e.getMessage());
            return;
        }
        settle();
        follow(before);
    }

    /** A shark push message ({@code {cmd, data}}): the push server sends its data (a JSON value's text) to the command's subscribers. */
    private static void sharkPush(JSONObject message) {
        Object data = message.opt("data");
        int reached = com.dianping.sharkpush.SharkPush.receiveMessage(message.optString("cmd"),
                String.valueOf(data == null ? "" : data).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.out.println(reached < 0 ? "-- shark push is not connected: nothing is delivered"
                : "-- shark push " + message.optString("cmd") + ": " + reached + " subscription" + (reached == 1 ? "" : "s"));
    }

    /** The notifications the app has posted. */
    static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
    }

    /**
     * Follows each activity the app starts, and each notification it posted since {@code before}, tapped
     * (of those that open the same link, one: the newest, where their times differ).
     */
    void follow(List<Notification> before) {
        int shown = screens.size();
        goOn(12);
        List<Notification> posted = notifications();
        posted.removeAll(before);
        // of the notifications that open the same link (a chat's messages), the user taps one: the newest, where their times differ
        Map<Object, Notification> newest = new LinkedHashMap<>();
        for (Notification notification : posted) {
            Object link = notification.contentIntent == null ? notification : shadowOf(notification.contentIntent).getSavedIntent().toUri(0);
            if (!newest.containsKey(link) || notification.when > newest.get(link).when) {
                newest.put(link, notification);
            }
        }
        if (newest.size() < posted.size()) {
            System.out.println("-- " + posted.size() + " notifications; of those that open the same, one is tapped");
        }
        for (Notification notification : newest.values()) {
            System.out.println("== notification");
            System.out.println("   " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            System.out.println("   " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            System.out.println("-- tap the notification");
            if (notification.contentIntent == null) {
                System.out.println("-- the notification opens nothing");
                continue;
            }
            try {
                notification.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                System.out.println("-- the notification's intent is cancelled");
            }
            goOn(12);
        }
        if (posted.isEmpty() && screens.size() == shown) {
            System.out.println("-- no notification, no screen");
        }
    }

    /** The screen in front is shown again, as it is now. */
    void showAgain() {
        settle();
        if (current != null) {
            show(current);
        }
    }

    /**
     * The page under {@code finished} comes to the front again: it gets the results of the pages it
     * started for one that have finished, then is resumed, as the system does.
     */
    private Activity back(Activity finished) {
        Activity under = below(finished);
        if (under != finished && launched.containsKey(under)) {
            for (Activity started : new ArrayList<>(callers.keySet())) {
                if (callers.get(started) == under && started.isFinishing()) {
                    callers.remove(started);
                    ShadowActivity.IntentForResult request = requests.remove(started);
                    giveResult(under, request.intent, request.requestCode, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                }
            }
            launched.get(under).resume();
            settle();
        }
        return under;
    }

    /**
     * The page that started an activity for a result gets it, as the system hands it: the activity,
     * and the instance PageCalls made for it.
     */
    static void giveResult(Activity caller, Intent request, int requestCode, int code, Intent data) {
        shadowOf(caller).receiveResult(request, code, data);
        PageCalls.activityResult(caller, requestCode, code, data);
    }

    /** Launches the activity of {@code intent} over {@code front}, which is paused first, as the system does. */
    private Activity launch(Intent intent, Activity front) {
        Application app = RuntimeEnvironment.getApplication();
        Intent requested = intent;
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null && SystemApps.screen(intent)) {
                if (android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())
                        && "允许".equals(pending.peek()) && front != null) {
                    // the overlay settings page: the next click, 允许, turns the app's switch on; back, the page gets its result
                    pending.poll();
                    System.out.println("-- click \"允许\"");
                    org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
                    int requestCode = -1;
                    for (ShadowActivity.IntentForResult started; (started = shadowOf(front).getNextStartedActivityForResult()) != null; ) {
                        requestCode = started.intent.filterEquals(intent) ? started.requestCode : requestCode;
                    }
                    giveResult(front, intent, requestCode, Activity.RESULT_CANCELED, null);
                    settle();
                }
                return front;
            } else if (info == null) {
                System.out.println("-- no activity takes " + intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (SystemApps.answer(front, intent, component)) {
                settle();
                return front;
            }
            // (a copy: the intent stays as the page started it, to give the page its result)
            intent = new Intent(intent).setComponent(component);
        }
        try {
            // As the system does: through the instrumentation the app put in place, if any.
            Instrumentation instrumentation = ArbiterHook.getInstrumentation();
            Activity activity = instrumentation == null ? null
                    : instrumentation.newActivity(app.getClassLoader(), component.getClassName(), intent);
            if (activity == null) {
                activity = Class.forName(component.getClassName()).asSubclass(Activity.class).newInstance();
            }
            if (front != null && !front.isFinishing() && launched.containsKey(front)) {
                launched.get(front).pause();
            }
            // the request code the page started it with, if it was started by a page: each started
            // activity is recorded in turn with its request code (-1 for no result)
            ShadowActivity.IntentForResult started;
            do {
                started = shadowOf(activity).getNextStartedActivityForResult();
            } while (started != null && started.intent != requested);
            if (front != null && started != null && started.requestCode >= 0) {
                callers.put(activity, front);
                requests.put(activity, started);
            }
            // as the system: an activity that finishes while it is created is not started nor resumed
            ActivityController<?> controller = ActivityController.of(activity, intent).create();
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            } else {
                // and is destroyed, which takes it out of the app's process's table of activities
                controller.destroy();
            }
            launched.put(activity, controller);
            watchSnackbars(activity);
            settle();
            return activity;
        } catch (ReflectiveOperationException e) {
            System.out.println("-- can't create " + component.getClassName() + ": " + e);
            return null;
        }
    }

    /** Prints each result of a page that finished; true when a page started it for that result (back() hands it on). */
    private boolean results() {
        boolean delivered = false;
        for (Activity activity : new ArrayList<>(launched.keySet())) {
            Intent data = shadowOf(activity).getResultIntent();
            int code = shadowOf(activity).getResultCode();
            if (activity.isFinishing() && (code != Activity.RESULT_CANCELED || data != null) && finished.add(activity)) {
                StringBuilder extras = new StringBuilder();
                if (data != null && data.getExtras() != null) {
                    for (String key : data.getExtras().keySet()) {
                        Object value = data.getExtras().get(key);
                        if (!(value instanceof android.os.Parcelable)) {
                            extras.append(' ').append(key).append('=').append(value);
                        }
                    }
                }
                System.out.println("-- " + activity.getClass().getSimpleName() + " finished: "
                        + (code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : code) + extras);
                delivered |= callers.containsKey(activity);
            }
        }
        return delivered;
    }

    /** The SurfaceViews whose surface exists (surfaces()). */
    private static final Set<SurfaceView> SURFACES = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The surfaces of SurfaceViews, as the device's window gives them: a SurfaceView shown (laid
     * out, it and its window visible) gets its surface (surfaceCreated, then surfaceChanged with
     * its size); one that no longer shows, its screen gone or hidden, loses it (surfaceDestroyed).
     */
    static void surfaces() {
        List<SurfaceView> shown = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            collectSurfaces(window, shown);
        }
        for (SurfaceView view : new ArrayList<>(SURFACES)) {
            if (!shown.contains(view) && SURFACES.remove(view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
        for (SurfaceView view : shown) {
            if (SURFACES.add(view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(holder.getRequestedFormat(), view.getWidth(), view.getHeight());
            }
        }
    }

    private static void collectSurfaces(View view, List<SurfaceView> shown) {
        if (view instanceof SurfaceView && view.isShown() && view.getWindowVisibility() == View.VISIBLE
                && view.getWidth() > 0 && view.getHeight() > 0 && inFront(view.getContext())) {
            shown.add((SurfaceView) view);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSurfaces(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** Not the view of an activity that another covers (paused here, stopped on a device). */
    private static boolean inFront(Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || ((Activity) context).isResumed();
    }

    /** Lets posted and delayed work, and short background work, run; shown surfaces come and go meanwhile. */
    static void settle() {
        settle(10, 1000, 5000);
    }

    /** As {@link #settle()}, the clock going on by {@code step} ms {@code steps} times, then by {@code end} ms. */
    static void settle(int steps, long step, long end) {
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            surfaces();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(end));
    }

    /**
     * After a tap on {@code page}: a user taps again within seconds, so the clock goes on by a second
     * where the next tap's view already shows there (and no page starts); else (a key or a device
     * action next, too) as {@link #settle()}.
     */
    private void settleTap(Activity page) {
        settle(10, 100, 0);
        if (pending.isEmpty() || page.isFinishing() || isKeys(pending.peek()) || !shows(page, pending.peek())
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            settle();
        }
    }

    private void show(Activity activity) {
        List<View> windows = windows(activity);
        List<String> texts = new ArrayList<>();
        for (View window : windows) {
            collectTexts(window, texts);
        }
        int index = screens.size() + 1;
        screens.add(new Screen(activity, texts));
        System.out.println("== screen " + index + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
        for (String snackbar : snackbars) {
            texts.add(snackbar);
            System.out.println("   (snackbar) " + snackbar);
        }
        snackbars.clear();
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
        }
        for (int w = 0; w < windows.size(); w++) {
            save(windows.get(w), String.format("%02d-%s%s.png", index, activity.getClass().getSimpleName(), w == 0 ? "" : "-dialog" + w));
        }
    }

    /**
     * A snackbar is added to the page's content view and removed when its time is up, which the
     * host's clock passes before the screen is printed: its texts are kept when it is added.
     */
    private void watchSnackbars(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child.getClass().getSimpleName().startsWith("Snackbar")) {
                        collectTexts(child, snackbars);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
    }

    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        // the app's floating windows (overlays, once the user allowed them), which the system draws over every screen
        android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                windows.add(root);
            }
        }
        return windows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.toString().trim().length() > 0) {
                // a password field shows dots, as on the screen
                boolean hidden = textView.getTransformationMethod() instanceof PasswordTransformationMethod;
                texts.add(hidden ? text.toString().replaceAll(".", "•") : text.toString().trim());
            }
        }
        if (isIcon(view) && view.getContentDescription() != null) {
            texts.add("(icon) " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static boolean click(Activity activity, String text) {
        List<View> windows = windows(activity);
        for (int w = windows.size() - 1; w >= 0; w--) {
            View target = find(windows.get(w), text);
            if (target != null) {
                System.out.println("-- click \"" + text + "\"");
                tap(target);
                return true;
            }
        }
        return false;
    }

    /**
     * A finger's tap on {@code shown}: the view under it that takes the touch, itself if clickable,
     * else its nearest clickable ancestor (a list's row, where that is a list), gets the click; a
     * disabled one takes it and does nothing.
     */
    private static void tap(View shown) {
        View view = shown;
        while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null || !view.isEnabled()) {
            System.out.println("   (" + (view == null ? "nothing under it takes a tap" : "disabled") + ")");
        } else if (!view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /**
     * Key presses on the window in front (a dialog's, else the activity's), as the device hands
     * them to it: KEY:CODE presses and releases that key; KEYS:TEXT types TEXT as key events, then
     * Enter, as the scanner gun does; SCAN:CODE presses the PDA's scan key in front of CODE (DeviceScanner).
     */
    private static boolean keys(Activity activity, String step) {
        List<View> windows = windows(activity);
        View window = windows.get(windows.size() - 1);
        if (step.startsWith("SCAN:")) {
            DeviceScanner.scan(window, step.substring("SCAN:".length()));
            return true;
        }
        List<KeyEvent> events = new ArrayList<>();
        if (step.startsWith("KEY:")) {
            int code;
            try {
                code = Integer.parseInt(step.substring("KEY:".length()).trim());
            } catch (NumberFormatException e) {
                System.out.println("-- not KEY:CODE: " + step);
                return true;
            }
            long now = SystemClock.uptimeMillis();
            events.add(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            events.add(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        } else {
            KeyEvent[] typed = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                    .getEvents(step.substring("KEYS:".length()).toCharArray());
            long now = SystemClock.uptimeMillis();
            for (KeyEvent key : typed == null ? new KeyEvent[0] : typed) {
                events.add(fromGun(now, key.getAction(), key.getKeyCode(), key.getMetaState()));
            }
            events.add(fromGun(now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
            events.add(fromGun(now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        }
        System.out.println("-- press " + step);
        // a volume key that the window's page does not take goes on to the system, which sets the volume
        boolean volume = step.startsWith("KEY:") && SystemEvents.isVolumeKey(events.get(0).getKeyCode());
        Window.Callback page = activity;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            page = dialog.isShowing() && dialog.getWindow() != null ? dialog : page;
        }
        boolean taken = false;
        for (KeyEvent event : events) {
            taken |= volume ? page.dispatchKeyEvent(event) : window.dispatchKeyEvent(event);
        }
        if (volume && !taken) {
            SystemEvents.volumeKey(events.get(0).getKeyCode());
        }
        return true;
    }

    /**
     * The USB scanner gun plugged into the device, an external keyboard (the model the app knows
     * by default, vendor 1155, product 22337).
     */
    private static final InputDevice SCANNER_GUN = new InputDevice.Builder().setId(7).setName("USB barcode scanner")
            .setVendorId(1155).setProductId(22337).setExternal(true).setSources(InputDevice.SOURCE_KEYBOARD)
            .setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build();

    /** A key event of the scanner gun (the host looks up no device by the event's id: it is set). */
    private static KeyEvent fromGun(long time, int action, int code, int metaState) {
        KeyEvent event = new KeyEvent(time, time, action, code, 0, metaState, SCANNER_GUN.getId(), 0);
        shadowOf(event).setDevice(SCANNER_GUN);
        return event;
    }

    /** Types {@code text} into the field that shows {@code hint} (an empty hint: the focused field), as a user would. */
    private static boolean type(Activity activity, String hint, String text) {
        List<View> windows = windows(activity);
        for (int w = windows.size() - 1; w >= 0; w--) {
            View target = field(windows.get(w), hint);
            if (target instanceof EditText) {
                System.out.println("-- type \"" + text + "\" into " + (hint.isEmpty() ? "the focused field" : "\"" + hint + "\""));
                target.requestFocus();
                ((TextView) target).setText(text);
                return true;
            }
        }
        return false;
    }

    /** The field that shows {@code hint}; for an empty hint, the focused field. */
    private static View field(View window, String hint) {
        return hint.isEmpty() ? focusedField(window) : findHint(window, hint);
    }

    /** The focused field; where none has the focus yet, the screen's first field, as a tap into it gives it the focus. */
    private static View focusedField(View window) {
        return window.findFocus() instanceof EditText ? window.findFocus() : firstOf(window, EditText.class);
    }

    /** The first shown view of the type (depth first), or null. */
    private static View firstOf(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The innermost shown view under the point (x, y) of the view, the one drawn last first. */
    private static View under(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = under(child, x + view.getScrollX() - child.getLeft(), y + view.getScrollY() - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        return view;
    }

    /** The scrolling list of the window (a list, a scroll view or a recycler view), or null. */
    private static View list(View window) {
        View list = firstOf(window, android.widget.AbsListView.class);
        return list != null ? list : firstOf(window, android.widget.ScrollView.class);
    }

    /**
     * A long press on the view that shows TEXT (an empty TEXT: the middle of the window in front, a
     * picture, say): the nearest view around it that takes a long press gets it.
     */
    private static boolean longPress(Activity activity, String text) {
        List<View> windows = windows(activity);
        for (int w = windows.size() - 1; w >= 0; w--) {
            View window = windows.get(w);
            View target = text.isEmpty() ? under(window, window.getWidth() / 2, window.getHeight() / 2) : find(window, text);
            while (target != null && !target.isLongClickable()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            if (target != null) {
                System.out.println("-- long press \"" + text + "\"");
                target.performLongClick();
                return true;
            }
        }
        return false;
    }

    /**
     * A finger drags the list in front down by half its height, again while it can scroll up (it
     * scrolls back to its top), then once more: the pull.
     */
    private static boolean pull(Activity activity) {
        List<View> windows = windows(activity);
        for (int w = windows.size() - 1; w >= 0; w--) {
            View list = list(windows.get(w));
            if (list == null) {
                continue;
            }
            int drags = 1;
            for (; drags < 100 && list.canScrollVertically(-1); drags++) {
                drag(windows.get(w), list);
            }
            drag(windows.get(w), list);
            System.out.println("-- pull the list down (" + drags + (drags == 1 ? " drag)" : " drags)"));
            return true;
        }
        return false;
    }

    private static void drag(View window, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float from = at[1] + list.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 50L,
                    android.view.MotionEvent.ACTION_MOVE, x, from + list.getHeight() / 20f * step, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 550, android.view.MotionEvent.ACTION_UP,
                x, from + list.getHeight() / 2f, 0));
        settle();
    }

    private static View findHint(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findHint(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        // an icon is found by what it says to a screen reader (its content description)
        if (!(view instanceof TextView) && text.equals(String.valueOf(view.getContentDescription()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An image that is tapped: it shows and is named by its description. */
    private static boolean isIcon(View view) {
        return view instanceof android.widget.ImageView && view.isClickable();
    }

    /**
     * A view animation that has yet to run its course (one that does not repeat) is over at the time the
     * window draws at (its last frame's), as a moment later on a device.
     */
    private static void endAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && !animation.hasEnded() && animation.computeDurationHint() > 0) {
            animation.setStartTime(view.getDrawingTime() - animation.getStartOffset() - animation.computeDurationHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void save(View window, String name) {
        int width = window.getWidth() > 0 ? window.getWidth() : 320;
        int height = window.getHeight() > 0 ? window.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // as the screen looks once its state animations (a box being checked) and its views' own
        // (a panel fading or sliding in) have run
        window.jumpDrawablesToCurrentState();
        endAnimations(window);
        window.draw(new Canvas(bitmap));
        shots.mkdirs();
        File file = new File(shots, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("   [" + file.getPath() + "]");
        } catch (IOException e) {
            System.out.println("-- could not save " + file + ": " + e);
        }
    }
}
