/*
 * Holds one process-wide registry that the permission checks share: the privacy permissions
 * registered by alias at construction, the app context taken from the first caller, the top
 * activity held weakly, and grant listeners by permission id. Callers look up an
 * AbstractPermission by id and reach system permission access through getSys, which uses the
 * captured context. They report grants through dispatchGrant, which fans out to the listeners
 * registered for that id.
 */
package com.meituan.android.privacy.interfaces;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.constant.Permission;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.InstanceProvider;
import com.meituan.android.privacy.interfaces.def.permission.LocationLowPermission;
import com.meituan.android.privacy.interfaces.def.permission.MotionPermission;
import com.meituan.android.privacy.interfaces.def.permission.NonSystemPermission;
import com.meituan.android.privacy.interfaces.def.permission.NormalPermission;
import com.meituan.android.privacy.interfaces.def.permission.Sys;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state behind the permission checks: the known privacy permissions by id, the system
 * permissions already seen granted, the activity on top of the task, and the listeners told when a
 * permission gets granted.
 */
public final class PermissionGuard {

    /**
     * Holder class: INSTANCE is built when Instance is first loaded, which the JVM's class
     * initialization does once across threads, and the private constructor keeps PermissionGuard a
     * single shared object.
     */
    public static final class Instance {
        public static final PermissionGuard INSTANCE = new PermissionGuard();

        private Instance() {
        }
    }

    /** system permissions seen granted in this process */
    public final Set<String> hasSysPermissions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Handler on the main looper, for work that callers must post to the main thread.
     */
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile Context context;
    private volatile PrivacyConfig initConfig;
    private final InstanceProvider<Sys> sysProvider = new InstanceProvider<>(Sys.class);
    /**
     * Keyed by each permission's alias; filled only in the constructor and read under its own
     * lock.
     */
    private final Map<String, AbstractPermission> permissions = new HashMap<>();
    private final Map<String, List<IPermissionCallback>> grantListeners = new HashMap<>();
    /**
     * Weak, so the top activity is not kept alive after it finishes; it starts empty, so
     * topActivityIsCurrent is false until putTaskTopActivity runs.
     */
    private volatile WeakReference<Activity> taskTopActivity = new WeakReference<>(null);

    private PermissionGuard() {
        // Both location ids use LocationLowPermission. The storage, contacts, microphone, camera,
        // calendar and phone ids are NormalPermissions backed by the listed Manifest permissions,
        // with phoneBans backed by two. The Bluetooth and pasteboard ids have no system
        // permission, and motion has its own type.
        register(new LocationLowPermission(this, Permission.System.locateOnce));
        register(new LocationLowPermission(this, "Locate.continuous"));
        register(new NormalPermission(this, Permission.System.storageRead, "读取存储空间", Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE)));
        register(new NormalPermission(this, Permission.System.storageWrite, "写入存储空间", Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        register(new NormalPermission(this, Permission.System.contactsRead, "读取通讯录", Collections.singletonList(Manifest.permission.READ_CONTACTS)));
        register(new NormalPermission(this, Permission.System.contactsWrite, "写入通讯录", Collections.singletonList(Manifest.permission.WRITE_CONTACTS)));
        register(new NormalPermission(this, Permission.System.microphone, "使用麦克风", Collections.singletonList(Manifest.permission.RECORD_AUDIO)));
        register(new NormalPermission(this, Permission.System.camera, "使用相机", Collections.singletonList(Manifest.permission.CAMERA)));
        register(new NormalPermission(this, Permission.System.calendarRead, "读取日历", Collections.singletonList(Manifest.permission.READ_CALENDAR)));
        register(new NormalPermission(this, Permission.System.calendarWrite, "写入日历", Collections.singletonList(Manifest.permission.WRITE_CALENDAR)));
        register(new NormalPermission(this, Permission.System.phoneCall, "拨打电话", Collections.singletonList(Manifest.permission.CALL_PHONE)));
        register(new NormalPermission(this, Permission.System.phoneRead, "读取电话状态", Collections.singletonList(Manifest.permission.READ_PHONE_STATE)));
        register(new NormalPermission(this, Permission.System.phoneBans, "管理通话", Arrays.asList(Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS)));
        register(new NonSystemPermission(this, Permission.System.bluetooth, "使用蓝牙"));
        register(new NonSystemPermission(this, Permission.System.bluetoothAdmin, "管理蓝牙"));
        register(new NonSystemPermission(this, Permission.System.pasteboard, "读取剪贴板"));
        register(new MotionPermission(this, Permission.System.motion, "识别身体活动"));
    }

    private void register(AbstractPermission permission) {
        // A later permission with the same alias replaces the earlier one.
        permissions.put(permission.getAlias(), permission);
    }

    /**
     * The app context. The first non-null context given is kept (as its application context);
     * later calls, including with null, return it.
     */
    public Context getContext(@Nullable Context c) {
        // Prefers getApplicationContext() so an activity or service passed in is not retained, and
        // falls back to c itself when that returns null.
        if (context == null && c != null) {
            Context app = c.getApplicationContext();
            context = app != null ? app : c;
        }
        return context;
    }

    /**
     * The app's privacy config, handed over once at start-up by PermissionGuardManager.
     */
    public void setInitConfig(PrivacyConfig config) {
        initConfig = config;
    }

    /**
     * The privacy permission with that id, or null for an unknown id.
     */
    @Nullable
    public AbstractPermission getPermission(String permissionId) {
        // A null id returns before the map lookup; other ids must match an alias exactly.
        if (permissionId == null) {
            return null;
        }
        synchronized (permissions) {
            return permissions.get(permissionId);
        }
    }

    /**
     * Access to the system permissions.
     */
    public Sys getSys() {
        // Passes getContext(null), which is only the stored context, so an earlier getContext call
        // with a non-null argument is needed for the provider to receive one.
        return sysProvider.getInstance(getContext(null), this);
    }

    public void putTaskTopActivity(@NonNull Activity activity) {
        taskTopActivity = new WeakReference<>(activity);
    }

    public void removeTaskTopActivity(@NonNull Activity activity) {
        // Clears only while the given activity is still the top one. Example: with A on top, B
        // resumes and is put, and A's late removal then leaves B in place.
        if (taskTopActivity.get() == activity) {
            taskTopActivity = new WeakReference<>(null);
        }
    }

    /**
     * True when the activity is the one on top of the task (the resumed one).
     */
    public boolean topActivityIsCurrent(@Nullable Activity activity) {
        return activity != null && taskTopActivity.get() == activity;
    }

    public void registerGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        synchronized (grantListeners) {
            List<IPermissionCallback> list = grantListeners.get(permissionId);
            if (list == null) {
                list = new ArrayList<>();
                grantListeners.put(permissionId, list);
            }
            // A callback already in the list, by equals, is not added again, so one unregister
            // undoes any number of registers.
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    public void unRegisterGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        synchronized (grantListeners) {
            List<IPermissionCallback> list = grantListeners.get(permissionId);
            if (list != null) {
                // Removes one matching callback; an emptied list stays in the map.
                list.remove(callback);
            }
        }
    }

    /**
     * Tells the grant listeners of the permission its new result code.
     */
    public void dispatchGrant(@NonNull String permissionId, int code) {
        List<IPermissionCallback> copy;
        synchronized (grantListeners) {
            List<IPermissionCallback> list = grantListeners.get(permissionId);
            // The list is copied under the lock and its callbacks are called outside it, so a
            // listener may register or unregister during dispatch without a
            // ConcurrentModificationException and without the lock held; callbacks run on the
            // calling thread.
            copy = list == null ? Collections.<IPermissionCallback>emptyList() : new ArrayList<>(list);
        }
        for (IPermissionCallback callback : copy) {
            callback.onResult(permissionId, code);
        }
    }
}
