/*
 * Owns the default Bluetooth adapter and one broadcast receiver, and sends each Bluetooth system
 * broadcast out to three copy-on-write lists of listeners: device state, discovery and adapter
 * state. init registers the receiver and sets the initialized flag, and destroy clears all lists,
 * unregisters the receiver and resets the flag. Most queries and actions first pass through
 * checkBluetooth, which throws BluetoothException for a missing adapter, context or location
 * permission. checkAndOpenBluetooth also starts the system enable prompt when the adapter is off.
 */
package com.sankuai.erp.print.driver.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.print.utils.PlatformUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android蓝牙核心服务
 * 设计为静态方法，保证同一时刻全局只有一个。
 * attention:其他业务组件调用时尽量采用AndroidBluetoothProxy，不要直接在业务中使用AndroidBluetoothService。
 * 使用时遵循：
 * init -> 其他方法 -> destroy。
 * 如果不按顺序来，其他方法可能会抛出BluetoothException
 */
public class AndroidBluetoothService {

    private static final Logger logger = LoggerFactory.getLogger("BluetoothManager");

    /**
     * Makes repeated init calls skip re-registering the receiver, and makes destroy a no-op unless
     * init has completed.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth. checkBluetooth turns that into
     * BLUETOOTH_NULL.
     */
    private static final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Dispatch iterates over a snapshot, so a listener may remove itself during its callback
     * without failing the loop. A listener removed by another listener during the same dispatch
     * still receives that event.
     */
    private static final CopyOnWriteArrayList<AndroidBluetoothService.OnDeviceStateListener> deviceStateListeners =
            new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<AndroidBluetoothService.OnDiscoverListener> discoverListeners =
            new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<AndroidBluetoothService.OnStateChangeListener> stateChangeListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Routes each broadcast by action. Device-based actions are dropped when EXTRA_DEVICE is
     * absent, and a missing EXTRA_STATE yields 0, which state listeners treat as not STATE_ON.
     */
    private static final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                if (device != null) {
                    AndroidBluetoothService.dispatchDeviceFound(device);
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                if (device != null) {
                    AndroidBluetoothService.dispatchBondStateChanged(device);
                }

            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if (device != null) {
                    AndroidBluetoothService.dispatchAclConnected(device);
                }

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if (device != null) {
                    AndroidBluetoothService.dispatchAclDisconnected(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                AndroidBluetoothService.dispatchDiscoveryFinished();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                AndroidBluetoothService.dispatchStateChanged(state);
            }
        }
    };

    /**
     * The receiver is registered without a handler, so these dispatch loops run on the main
     * thread. A slow listener delays every later one.
     */
    private static void dispatchAclConnected(BluetoothDevice device) {
        for (OnDeviceStateListener listener : deviceStateListeners) {
            listener.onAclConnected(device);
        }
    }

    private static void dispatchAclDisconnected(BluetoothDevice device) {
        for (OnDeviceStateListener listener : deviceStateListeners) {
            listener.onAclDisconnected(device);
        }
    }

    private static void dispatchBondStateChanged(BluetoothDevice device) {
        for (OnDeviceStateListener listener : deviceStateListeners) {
            listener.onBondStateChanged(device);
        }
    }

    private static void dispatchDeviceFound(BluetoothDevice device) {
        for (AndroidBluetoothService.OnDiscoverListener listener : discoverListeners) {
            listener.onDeviceFound(device);
        }
    }

    private static void dispatchDiscoveryFinished() {
        for (AndroidBluetoothService.OnDiscoverListener listener : discoverListeners) {
            listener.onDiscoveryFinished();
        }
    }

    private static void dispatchStateChanged(int state) {
        for (AndroidBluetoothService.OnStateChangeListener listener : stateChangeListeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * API 23 and above use Context.checkSelfPermission, and older versions use PermissionChecker.
     * Only coarse location is checked.
     */
    private static boolean hasLocationPermission(@NonNull final Context context) {
        int permissionCheck;
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = context.checkSelfPermission(permission);
        } else {
            permissionCheck = PermissionChecker.checkSelfPermission(context, permission);
        }
        if (PackageManager.PERMISSION_GRANTED != permissionCheck) {
            return false;
        }
        return true;
    }

    /**
     * A null context or a registration exception is only logged. init still marks the service
     * initialized, and no broadcasts will be delivered.
     */
    private static void registerBluetoothReceiver() {
        Context context = PlatformUtils.getAndroidContext();
        if (context == null) {
            logger.error("registerBluetoothReceiver() context is null");
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {
            logger.error("registerBluetoothReceiver()", e);
        }
    }

    /**
     * A BluetoothException from checkBluetooth leaves the flag false and the receiver
     * unregistered. When Bluetooth is off, the adapter is enabled directly without a user prompt.
     */
    public static void init() throws BluetoothException {
        logger.info("init()");
        if (initialized.get()) {
            logger.info("service already init");
            return;
        }

        if (!checkBluetooth()) {
            adapter.enable();
        }

        registerBluetoothReceiver();
        initialized.set(true);
    }

    /**
     * 初始化后调用，否则无法释放监听接口，造成内存泄露。
     */
    public static void destroy() {
        // The lists are cleared before unregistering, and an unregister exception is logged, so
        // the flag is still reset afterwards.
        if (Environment.CONFIG.isOffLine()) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            logger.info("destroy() called by {}",
                    stackTrace.length >= 4 ? stackTrace[3].getClassName() + "." + stackTrace[3].getMethodName()
                            + "()" : "");
        }
        if (!initialized.get()) {
            return;
        }
        deviceStateListeners.clear();
        discoverListeners.clear();
        stateChangeListeners.clear();
        Context context = PlatformUtils.getAndroidContext();
        if (context != null) {
            try {
                context.unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {
                logger.error("destroy() exception", e);
            }
        }
        initialized.set(false);
    }

    /**
     * The contains check skips duplicates. Anonymous listeners compare by identity, so each proxy
     * call adds its own distinct instance.
     */
    public static void addDeviceStateListener(@Nullable AndroidBluetoothService.OnDeviceStateListener listener) {
        if (listener != null && !deviceStateListeners.contains(listener)) {
            deviceStateListeners.add(listener);
        }
    }

    public static void removeDeviceStateListener(@Nullable final AndroidBluetoothService.OnDeviceStateListener listener) {
        if (null == listener) {
            return;
        }
        deviceStateListeners.remove(listener);
    }

    static void addDiscoverListener(@Nullable AndroidBluetoothService.OnDiscoverListener listener) {
        if (listener != null && !discoverListeners.contains(listener)) {
            discoverListeners.add(listener);
        }
    }

    static void removeDiscoverListener(@Nullable AndroidBluetoothService.OnDiscoverListener listener) {
        if (null == listener) {
            return;
        }
        discoverListeners.remove(listener);
    }

    public static void addStateChangeListener(@Nullable AndroidBluetoothService.OnStateChangeListener listener) {
        if (listener != null && !stateChangeListeners.contains(listener)) {
            stateChangeListeners.add(listener);
        }
    }

    public static void removeStateChangeListener(@Nullable final AndroidBluetoothService.OnStateChangeListener listener) {
        if (null == listener) {
            return;
        }
        stateChangeListeners.remove(listener);
    }

    /**
     * Returns null when Bluetooth is off, after the enable prompt has been launched.
     */
    @Nullable
    public static BluetoothDevice getRemoteDevice(String address) throws BluetoothException {
        if (!checkAndOpenBluetooth()) {
            return null;
        }

        return adapter.getRemoteDevice(address);
    }

    /**
     * Returns an empty set when Bluetooth is off, after the enable prompt has been launched.
     */
    static Set<BluetoothDevice> getBondedDevices() throws BluetoothException {
        if (!checkAndOpenBluetooth()) {
            return Collections.<BluetoothDevice>emptySet();
        }

        return adapter.getBondedDevices();
    }

    /**
     * An empty address throws BLUETOOTH_ADDRESS_ILLEGAL before the adapter is touched. Any
     * exception inside the try, such as a malformed address or one thrown by the caller's onError,
     * is rethrown as SYSTEM_ERROR. A false createBond result does not throw; it calls onError with
     * a fixed code and message.
     */
    static void createBond(@NonNull final String address,
            @NonNull final WeakReference<AndroidBluetoothProxy.OnHandleDeviceListener> reference)
            throws BluetoothException {
        if (TextUtils.isEmpty(address)) {
            throw new BluetoothException(BluetoothErrorCode.BLUETOOTH_ADDRESS_ILLEGAL);
        }
        try {
            boolean result = adapter.getRemoteDevice(address).createBond();
            // 配对请求未能发起时直接回调错误
            if (!result && reference != null) {
                AndroidBluetoothProxy.OnHandleDeviceListener listener = reference.get();
                if (listener != null) {
                    listener.onError(address, 500, "蓝牙配对异常，请跳转设置界面手动完成配对");
                }
            }
        } catch (Exception e) {
            throw new BluetoothException(BluetoothErrorCode.SYSTEM_ERROR, e);
        }
    }

    /**
     * Skips checkBluetooth entirely. Any exception, such as a malformed address or a null adapter,
     * is logged and gives false.
     */
    public static boolean isDeviceBonded(String address) {
        boolean isBonded = false;
        try {
            BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
            isBonded = (BluetoothDevice.BOND_BONDED == bluetoothDevice.getBondState());
        } catch (Exception e) {
            logger.error("isBluetoothEnable() mac -> " + address, e);
        }
        return isBonded;
    }

    /**
     * When the adapter is off this returns false without launching the enable prompt.
     */
    static boolean isDiscovering() throws BluetoothException {
        if (!checkBluetooth()) {
            return false;
        }
        return adapter.isDiscovering();
    }

    /**
     * A running discovery is cancelled first, so the call restarts the scan rather than being
     * ignored. The cancel can also produce a DISCOVERY_FINISHED broadcast to the current discover
     * listeners.
     */
    static synchronized void startDiscovery() throws BluetoothException {
        if (!checkAndOpenBluetooth()) {
            return;
        }
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    /**
     * Returns silently when the adapter is off, so no DISCOVERY_FINISHED broadcast follows in that
     * case.
     */
    public static synchronized void cancelDiscovery() throws BluetoothException {
        if (!checkBluetooth()) {
            return;
        }
        adapter.cancelDiscovery();
    }

    /**
     * Turns the adapter on directly without user interaction, unlike checkAndOpenBluetooth, which
     * asks through the system prompt.
     */
    public static void enableBluetooth() throws BluetoothException {
        if (!checkBluetooth()) {
            adapter.enable();
        }
    }

    /**
     * When the adapter is off, this returns false right after launching the prompt. The user's
     * choice arrives later only as an ACTION_STATE_CHANGED broadcast. FLAG_ACTIVITY_NEW_TASK is
     * required because the context need not be an Activity.
     */
    static boolean checkAndOpenBluetooth() throws BluetoothException {
        if (checkBluetooth()) {
            return true;
        }

        Context context = PlatformUtils.getAndroidContext();
        if (context == null) {
            logger.error("checkAndOpenBluetooth() context is null");
            throw new BluetoothException(BluetoothErrorCode.BLUETOOTH_CONTEXT_NULL);
        }

        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(enableBtIntent);

        return false;
    }

    /**
     * The checks run in a fixed order: adapter present, then context present, then coarse-location
     * permission. Each failure throws its own error code, and only after all pass is the enabled
     * state returned.
     */
    static boolean checkBluetooth() throws BluetoothException {
        if (null == adapter) {
            logger.error("checkBluetooth() BluetoothAdapter is null");
            throw new BluetoothException(BluetoothErrorCode.BLUETOOTH_NULL);
        }

        Context context = PlatformUtils.getAndroidContext();
        if (context == null) {
            logger.error("checkBluetooth() context is null");
            throw new BluetoothException(BluetoothErrorCode.BLUETOOTH_CONTEXT_NULL);
        }
        if (!hasLocationPermission(context)) {
            throw new BluetoothException(BluetoothErrorCode.ACCESS_COARSE_LOCATION_UNAUTHORIZED);
        }

        return adapter.isEnabled();
    }

    /**
     * Receives bond and ACL broadcasts for every device. Implementations must filter by address
     * themselves.
     */
    public interface OnDeviceStateListener {

        void onAclDisconnected(BluetoothDevice bluetoothDevice);

        void onBondStateChanged(BluetoothDevice bluetoothDevice);

        void onAclConnected(BluetoothDevice bluetoothDevice);
    }

    public interface OnDiscoverListener {

        void onDeviceFound(BluetoothDevice bluetoothDevice);

        void onDiscoveryFinished();
    }

    public interface OnStateChangeListener {

        void onStateChanged(@AndroidBluetoothService.BluetoothState int state);

    }

    /**
     * Has no constant values attached and SOURCE retention, so it marks the parameter but
     * restricts nothing at compile or run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothState {

    }
}
