/*
 * Lazily built singleton facade over device access: getInstance creates the concrete
 * implementation, checks that it assigned exclusiveManager and knownDeviceManager, runs init, then
 * registers a LastInnerChecker. Device lists from the subclass loaders are annotated with current
 * exclusives and known-device mappings, and exclusive locking is delegated to the
 * ExclusiveManager. Change events reach listeners through the dispatcher wrapper, which snapshots
 * the list and drops per-device watchers on FORCE_REFRESH. Checkers are first run against a
 * FakeDevice to learn whether they read or write, and that mode is handed to the subclass
 * dispatchCheck.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.annotation.NotNull;
import com.sankuai.peripheral.manage.check.DeviceChecker;
import com.sankuai.peripheral.manage.check.LastInnerChecker;
import com.sankuai.peripheral.manage.constant.CheckMode;
import com.sankuai.peripheral.manage.constant.Configs;
import com.sankuai.peripheral.manage.constant.DeviceStatus;
import com.sankuai.peripheral.util.Nulls;
import com.sankuai.peripheral.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DeviceManager {
	protected static final String logTag = "DeviceManager";


	/**
	 * Volatile so the double-checked creation in getInstance can read the reference without taking
	 * the lock.
	 */
	private static volatile DeviceManager instance;


	public static DeviceManager getInstance() {
		if (instance == null) {
			synchronized (DeviceManager.class) {
				if (instance == null) {
					instance = new DeviceManagerImpl();
					MLog.info(logTag,"初始化DeviceManager");
					// Checked after construction because the subclass constructor must assign both
					// fields; a missing one fails here instead of at the first lookup.
					Nulls.requireNonNull(instance.exclusiveManager, "ExclusiveManager must be initialized in impl.");
					Nulls.requireNonNull(instance.knownDeviceManager, "ExclusiveManager must be initialized in impl.");
					// init runs before the checker is registered, so anything it sets up exists
					// when dispatchCheck first runs.
					instance.init();
					//需要主动注册一个checker
					instance.registerChecker(new LastInnerChecker());
				}
			}
		}
		return instance;
	}


	protected ExclusiveManager exclusiveManager;
	protected KnownDeviceManager knownDeviceManager;

	protected void init() {
		//for override
	}


	/**
	 * A fake device hands back its recording connection, so a checker run against it marks reads
	 * and writes without touching hardware; real devices are opened by name.
	 */
	public final DeviceConnection createConnectionFor(Device dev, Exclusive exclusive) {
		Nulls.requireNonNull(dev, "Device is null.");
		Nulls.requireNonNull(exclusive, "Exclusive is null.");
		return dev instanceof FakeDevice ? ((FakeDevice) dev).getConnection()
				: createConnectionByName(dev.deviceName, exclusive);
	}


	public final DeviceConnection createConnectionByName(String deviceName, Exclusive exclusive) {
		Nulls.requireNonNull(deviceName, "deviceName is null.");
		Nulls.requireNonNull(exclusive, "Exclusive is null.");
		// The reserved fake name is refused here because its connection can only come from the
		// FakeDevice instance itself.
		if (FakeDevice.isFakeDevice(deviceName)) {
			throw new UnsupportedOperationException("Please createConnection with Device in check process.");
		}
		return openConnection(deviceName, exclusive);
	}

	protected abstract DeviceConnection openConnection(String deviceName, Exclusive exclusive);


	/**
	 * Guarded by synchronizing on the list; holds plain listeners and the per-device wrappers that
	 * watchDevice adds.
	 */
	private final ArrayList<DeviceListener> listeners = new ArrayList<>();

	public void forceRefresh(Device dev) {
		MLog.info(logTag,"forceRefresh " + dev.deviceName);
		Nulls.requireNonNull(dev, "device is null.");
		refreshDevice(dev);
	}

	protected abstract void refreshDevice(Device dev);


	/**
	 * The wrapper is added before refreshDevice so the refresh's own event can reach it; the
	 * dispatcher removes it on a FORCE_REFRESH for this device name, after delivering that event.
	 */
	public void watchDevice(Device dev, DeviceListener listener) {
		synchronized (listeners) {
			listeners.add(new UniqueDevListenerWrapper(dev.deviceName, listener));
		}
		refreshDevice(dev);
	}


	public void addListener(DeviceListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}


	/**
	 * Removal matches by equals against stored entries, and watchDevice stores a wrapper rather
	 * than the listener passed to it.
	 */
	public void removeListener(DeviceListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}


	@NotNull
	protected abstract List<Device> loadDevices();

	@NotNull
	protected abstract List<Device> loadAllDevices();

	/**
	 * The exclusive map is copied once, so all devices in the list reflect the same moment; a
	 * device with no holder gets a null exclusive.
	 */
	@NotNull
	public final List<Device> getDevices() {
		List<Device> list = loadDevices();
		Map<String, Exclusive> exclusiveMap = exclusiveManager.getAllExclusives();
		for (Device device : list) {
			device.exclusive = exclusiveMap.get(device.deviceName);
			device.knownDevice = knownDeviceManager.getKnownDevice(device);
		}
		return list;
	}

	@NotNull
	public final List<Device> getDevicesOrEmpty() {
		List<Device> list = loadAllDevices();
		// Guards a loader that returns null, giving an immutable empty list instead.
		if (list == null) {
			return Collections.emptyList();
		}

		Map<String, Exclusive> exclusiveMap = exclusiveManager.getAllExclusives();
		for (Device device : list) {
			device.exclusive = exclusiveMap.get(device.deviceName);
			device.knownDevice = knownDeviceManager.getKnownDevice(device);
		}
		return list;
	}


	/**
	 * Free means no Exclusive is recorded under the device name.
	 */
	public final boolean isDeviceFree(Device device) {
		Nulls.requireNonNull(device, "Device is null.");
		return exclusiveManager.getExclusive(device.deviceName) == null;
	}


	public final boolean isNameFree(String deviceName) {
		Nulls.requireNonNull(deviceName, "Device is null.");
		return exclusiveManager.getExclusive(deviceName) == null;
	}


	/**
	 * True when the name was unheld (it is now held) or is already held by an equal Exclusive.
	 */
	public final boolean requestExclusive(String deviceName, Exclusive exclusive) {
		Nulls.requireNonNull(deviceName, "Device is null.");
		Nulls.requireNonNull(exclusive, "Exclusive is null.");
		return exclusiveManager.acquire(deviceName, exclusive);
	}


	public void check(DeviceChecker checker) {
		Nulls.requireNonNull(checker, "DeviceChecker is null.");
		startCheck(checker);
	}


	protected abstract void startCheck(DeviceChecker checker);

	protected DeviceChangeEventDispatcherWrapper dispatcher = new DeviceChangeEventDispatcherWrapper();


	/**
	 * The checker sees only the FakeDevice, whose connection returns no real data, so exceptions
	 * are swallowed and only which calls were made counts: any write gives READ_WRITE, reads alone
	 * give ONLY_READ, neither gives NONE.
	 */
	public void runCheck(DeviceChecker checker, boolean force) {
		Nulls.requireNonNull(checker, "DeviceChecker is null.");
		final FakeDevice dev = new FakeDevice();
		try {
			checker.check(dev);
		} catch (Exception ignored) {

		}
		dispatchCheck(dev.getCheckMode(), checker, force);
	}


	protected abstract void dispatchCheck(CheckMode checkMode, DeviceChecker checker, boolean force);


	/**
	 * Registration always dispatches with force set to true.
	 */
	public void registerChecker(DeviceChecker checker) {
		runCheck(checker, true);
	}


	public final void releaseExclusive(String deviceName) {
		Nulls.requireNonNull(deviceName, "deviceName is null.");
		exclusiveManager.release(deviceName);
	}


	public static void setLogger(ILogger logger) {
		MLog.initLogger(logger);
	}




	/**
	 * Fans one event out to every registered listener; getInstance's subclass is expected to feed
	 * events into the dispatcher field.
	 */
	protected final class DeviceChangeEventDispatcherWrapper implements DeviceListener {

		@Override
		public void onDeviceChanged(DeviceStatus status, Device dev, KnownDevice knownDevice) {
			// Under the old plan no listener is notified at all.
			if (Configs.isOldPlan()) {
				return;
			}
			final List<DeviceListener> removes = new ArrayList<>();
			final List<DeviceListener> targets;
			synchronized (listeners) {
				// The snapshot is taken under the lock so callbacks run outside it; wrappers
				// removed below still receive this event because they are in the snapshot.
				targets = new ArrayList<>(listeners);
				for (Iterator<DeviceListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
					DeviceListener l = iterator.next();
					if (l instanceof UniqueDevListenerWrapper) {
						if (status == DeviceStatus.FORCE_REFRESH && Strings.isEqual(((UniqueDevListenerWrapper) l).getDeviceName(), dev.deviceName)) {
							iterator.remove();
							removes.add(l);
						}
					}
					listeners.removeAll(removes);
				}
			}
			for (DeviceListener l : targets) {
				l.onDeviceChanged(status, dev, knownDevice);
			}
		}
	}

}
