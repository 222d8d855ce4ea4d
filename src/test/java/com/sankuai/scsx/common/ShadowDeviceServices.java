package com.sankuai.scsx.common;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowService;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's service manager for the app's started services: startService creates the service
 * (once) and hands it the intent (onStartCommand); stopService, stopSelf end it (onDestroy); each
 * on the main thread afterwards, as the system does. The host still records each start. A
 * service's foreground notification is posted and printed. (Bound services: the host's own real
 * binding, robolectric.bindRealServices, which this turns on: bindService creates the service
 * and hands its onBind binder to the connection.) The app's data dir is the device's
 * (ShadowDeviceFilesDir, which this extends: one shadow of the context).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowDeviceServices extends ShadowDeviceFilesDir {

    /** The running started services, by component, with the latest start id each was given. */
    private static final Map<ComponentName, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static final Map<ComponentName, Integer> LAST_START = new HashMap<>();
    private static int startIds;

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName started = super.startService(service);
        ComponentName component = component(service);
        if (component != null) {
            Intent intent = new Intent(service).setComponent(component);
            new Handler(Looper.getMainLooper()).post(() -> start(component, intent));
        }
        return component != null ? component : started;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        return startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        super.stopService(service);
        ComponentName component = component(service);
        boolean running = component != null && RUNNING.containsKey(component);
        if (running) {
            new Handler(Looper.getMainLooper()).post(() -> stop(component));
        }
        return running;
    }

    /** The app's own service that {@code intent} names or resolves to, or null. */
    private static ComponentName component(Intent intent) {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() != null) {
            return app.equals(intent.getComponent().getPackageName()) ? intent.getComponent() : null;
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null || !app.equals(info.serviceInfo.packageName) ? null
                : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static void start(ComponentName component, Intent intent) {
        try {
            ServiceController<? extends Service> controller = RUNNING.get(component);
            if (controller == null) {
                Service service = Class.forName(component.getClassName()).asSubclass(Service.class).newInstance();
                controller = ServiceController.of(service, intent).create();
                RUNNING.put(component, controller);
            }
            LAST_START.put(component, ++startIds);
            controller.withIntent(intent).startCommand(0, startIds);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // on a device the app's process would end here; the run goes on and says so
            RUNNING.remove(component);
            System.out.println("-- service " + component.getClassName() + " failed: " + e);
        }
    }

    private static void stop(ComponentName component) {
        ServiceController<? extends Service> controller = RUNNING.remove(component);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The component of a running service, or null. */
    private static ComponentName running(Service service) {
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> entry : RUNNING.entrySet()) {
            if (entry.getValue().get() == service) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Resetter
    public static void reset() {
        RUNNING.clear();
        LAST_START.clear();
    }

    /** A started service ends itself (stopSelf, or stopSelf of its latest start), and shows its foreground notification. */
    @Implements(Service.class)
    public static class Self extends ShadowService {
        @RealObject
        private Service service;
        private Notification shown;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            stopIfLatest(-1);
        }

        @Implementation
        @Override
        protected void stopSelf(int startId) {
            super.stopSelf(startId);
            stopIfLatest(startId);
        }

        @Implementation
        @Override
        protected boolean stopSelfResult(int startId) {
            super.stopSelfResult(startId);
            return stopIfLatest(startId);
        }

        private boolean stopIfLatest(int startId) {
            ComponentName component = running(service);
            if (component == null || startId >= 0 && LAST_START.get(component) != startId) {
                return false;
            }
            new Handler(Looper.getMainLooper()).post(() -> stop(component));
            return true;
        }

        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            super.startForeground(id, notification);
            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown == null || !String.valueOf(title).equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || !String.valueOf(text).equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                System.out.println("== notification (foreground service " + service.getClass().getSimpleName() + ")");
                System.out.println("   " + title);
                System.out.println("   " + text);
            }
            shown = notification;
        }
    }
}
