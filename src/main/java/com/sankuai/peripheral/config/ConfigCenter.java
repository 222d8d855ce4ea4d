/*
 * Central config registry. It keeps a set of ConfigSources and answers a lookup with the
 * highest-priority config any source holds. At class load it registers the properties-file sources
 * in the cache directory (when one is found), the outer source used by setConfig and the default
 * source, and it also tries classes loaded by name. Listeners register per key into a
 * ConfigRecord. Sources report new configs to the dispatcher, which updates that record by
 * priority and notifies listeners on a separate executor. All shared state is guarded by the
 * ConfigCenter.class lock.
 */
package com.sankuai.peripheral.config;

import com.sankuai.peripheral.util.Nulls;
import com.sankuai.peripheral.util.SafeRunnable;
import com.sankuai.peripheral.util.Strings;
import com.sankuai.peripheral.util.Threads;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 配置中心
 *
 * <p/>
 * 负责向外提供查询和监听配置的方法。
 * 负责调度ConfigSource进行配置查询和变更通知。
 */
public class ConfigCenter {

    /**
     * ConfigSource设置合适priority的指南值。值越大，优先级越高。
     * 相同Config时，后变更优先
     */
    public static final int PRIORITY_DEFAULT = 2;
    public static final int PRIORITY_LOCAL = 4;
    public static final int PRIORITY_REMOTE = 8;
    public static final int PRIORITY_ADVANCE_LOCAL = 16;

    private static final String TAG = "ConfigCenter";
    private static final String LOCAL_FILE_NAME = "peripheral.properties";
    private static final String ADVANCE_FILE_NAME = "advance-peripheral.properties";

    /**
     * Holds only keys that have had a listener registered; the dispatcher ignores configs for
     * other keys.
     */
    private static final Map<String, ConfigRecord> records = new HashMap<>();
    /**
     * A HashSet, so the order of iteration in findConfig is unspecified.
     */
    private static final Set<ConfigSource> sources = new HashSet<>();
    private static final ConfigDispatcher dispatcher = new ConfigDispatcher();

    private static final DefaultConfigSource defaultSource = new DefaultConfigSource(PRIORITY_DEFAULT);
    private static final OuterSource outerSource = new OuterSource();
    private static final Executor notifyExecutor = Threads.newExecutor("CfgNotifier", 3000);

    static {
        File cacheDir = null;
        try {
            // If the cache directory cannot be obtained, both properties-file sources are skipped
            // and the other sources still register.
            cacheDir = PlatformUtils.getCacheDir2();
        } catch (Throwable ignore) {
        }
        if (cacheDir != null) {
            try {
                File file = new File(cacheDir, LOCAL_FILE_NAME);
                PropertiesFileSource propertiesFileSource = new PropertiesFileSource(file.getAbsolutePath(), PRIORITY_LOCAL);
                registerSource(propertiesFileSource);
            } catch (Exception e) {
                CfgLog.logError(TAG, "Local properties loading error.", e);
            }
            try {
                File file = new File(cacheDir, ADVANCE_FILE_NAME);
                PropertiesFileSource propertiesFileSource = new PropertiesFileSource(file.getAbsolutePath(), PRIORITY_ADVANCE_LOCAL);
                registerSource(propertiesFileSource);
            } catch (Exception e) {
                CfgLog.logError(TAG, "Advance local properties loading error.", e);
            }
        }
        registerSource(outerSource);
        registerSource(defaultSource);
        try {
            // Loaded by class name so the source is optional; any failure is printed and ignored.
            ConfigSource hornSource = (ConfigSource) Class.forName("com.sankuai.peripheral.config.HornSource").newInstance();
            registerSource(hornSource);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            // 初始化Debug机制
            Class.forName("com.sankuai.peripheral.config.DebugServer").newInstance();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private ConfigCenter() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    /**
     * 依次将每一个source进行比较，获取到的所有config中最高优先级的config。
     */
    private static Config findConfig(String key) {
        // The first source sets finalConfig even when it holds nothing. After that a candidate
        // replaces it only with strictly higher priority, so on a tie the source met first in set
        // order wins. For example, sources holding priorities 4, none and 8 yield the 8 config.
        Config finalConfig = null;
        for (ConfigSource source : sources) {
            Config temp = source.get(key);
            if (finalConfig == null || (temp != null && finalConfig.priority < temp.priority)) {
                finalConfig = temp;
            }
        }
        return finalConfig;
    }

    /**
     * 获取指定key值对应的Config值。
     * 如果找不到指定key的Config，返回null
     *
     * @param key 指定key
     * @return 指定key值对应的Config值
     */
    public static synchronized String getConfig(String key) {
        CfgLog.logInfo(TAG, "getConfig -> key = " + key);
        Config config = findConfig(key);
        return config != null ? config.value : null;
    }

    /**
     * 为key设置监听器listener，并设置默认值。如果能获取到值，则返回现值，否则返回null
     *
     * @param key          监听的key
     * @param defaultValue 默认值
     * @param listener     监听器
     * @return 如果能获取到值，则返回现值，否则返回null
     */
    public static synchronized String registerListener(String key, String defaultValue, OnConfigChangeListener listener) {
        CfgLog.logInfo(TAG, "registerListener -> key = " + key + ", defaultConfig = " + defaultValue + ", listener = " + listener);
        // The key and listener are checked before any record is created, so a rejected call leaves
        // no state behind.
        Strings.requireNotEmpty(key, "key is empty!");
        Nulls.requireNonNull(listener, "listener is null!");

        ConfigRecord configRecord = records.get(key);
        if (configRecord == null) {
            configRecord = new ConfigRecord(key);
            records.put(key, configRecord);
        }
        // Stored weakly, so callers must keep the listener reachable. Registering the same
        // listener twice adds two references, and it is then notified twice.
        configRecord.listeners.add(new WeakReference<>(listener));
        if (defaultValue != null) {
            // Stored without notification at PRIORITY_DEFAULT, so the default is seen only through
            // lookups and outranks nothing else.
            defaultSource.putDefault(key, defaultValue);
        }
        Config config = findConfig(key);
        if (config != null) {
            // Seeds the record with the current best value, so later dispatches compare against
            // it; when nothing is found, value stays null and priority stays at its minimum.
            configRecord.value = config.value;
            configRecord.priority = config.priority;
            return config.value;
        }
        return null;
    }

    /**
     * 注册一个source
     *
     * @param source 需要注册的source
     */
    public static synchronized void registerSource(ConfigSource source) {
        CfgLog.logInfo(TAG, "registerSource -> " + source);
        Nulls.requireNonNull(source, "source is null!");
        // Configs a source stored before this call were never dispatched; only later store(...,
        // true) calls reach the dispatcher.
        sources.add(source);
        source.setListener(dispatcher);
    }

    /**
     * 以指定优先级设置配置值
     *
     * @param key      配置key
     * @param priority 优先级
     * @param config   配置值
     */
    public static synchronized void setConfig(String key, int priority, String config) {
        CfgLog.logInfo(TAG, "setConfig -> key = " + key + ", priority = " + priority + ", config = " + config);
        outerSource.addConfig(key, priority, config);
    }

    public static synchronized void setConfig(String key, String config) {
        CfgLog.logInfo(TAG, "setConfig -> key = " + key + ", config = " + config);
        // Without an explicit priority, a value is set at PRIORITY_REMOTE.
        outerSource.addConfig(key, PRIORITY_REMOTE, config);
    }

    private static class ConfigRecord {

        final String key;
        String value;
        /**
         * Starting at the minimum lets any incoming priority pass the >= check.
         */
        int priority = Integer.MIN_VALUE;

        /**
         * A LinkedList so notifyListeners can remove cleared references while iterating.
         */
        List<WeakReference<OnConfigChangeListener>> listeners;

        public ConfigRecord(String key) {
            this.key = key;
            listeners = new LinkedList<>();
        }
    }

    private static class ConfigDispatcher implements ConfigSource.ConfigListener {

        @Override
        public void onConfigFound(Config config) {
            // Takes the same lock as the synchronized public methods, so record updates never
            // interleave with registration or lookups.
            synchronized (ConfigCenter.class) {
                final ConfigRecord configRecord = records.get(config.key);
                if (configRecord == null) {
                    return;
                }
                int priority = configRecord.priority;
                String value = configRecord.value;
                int configPriority = config.priority;
                String configValue = config.value;
                // A record with no value accepts any config. A different value replaces the
                // current one and notifies only when its priority is >= the current priority,
                // while the same value only raises the priority. For example, with the record at
                // (8, "a"): (4, "b") is ignored, (8, "b") replaces it and notifies, and then (16,
                // "b") just lifts the priority to 16.
                if (value == null || (!Strings.isEqual(configValue, value) && configPriority >= priority)) {
                    configRecord.priority = configPriority;
                    configRecord.value = config.value;
                    notifyListeners(configRecord);
                } else if (Strings.isEqual(configValue, value) && configPriority >= priority) {
                    configRecord.priority = configPriority;
                }
            }
        }

        private void notifyListeners(final ConfigRecord configRecord) {
            // Runs on notifyExecutor, so sources calling store never wait on listener code.
            notifyExecutor.execute(new SafeRunnable() {
                @Override
                protected void doWork() throws InterruptedException {
                    List<OnConfigChangeListener> targets = new LinkedList<>();
                    String value;
                    synchronized (ConfigCenter.class) {
                        // The value is read when the task runs, not when it was queued, so two
                        // quick updates can both deliver the latest value.
                        value = configRecord.value;
                        for (Iterator<WeakReference<OnConfigChangeListener>> iterator = configRecord.listeners.iterator();
                             iterator.hasNext(); ) {
                            WeakReference<OnConfigChangeListener> next = iterator.next();
                            OnConfigChangeListener listener = next.get();
                            if (listener == null) {
                                // References whose listener was collected are pruned here.
                                iterator.remove();
                            } else {
                                targets.add(listener);
                            }
                        }
                    }
                    // Listeners are called outside the lock, so they can call back into
                    // ConfigCenter while other threads keep using it.
                    for (OnConfigChangeListener listener : targets) {
                        listener.onConfigChanged(configRecord.key, value);
                    }
                }
            });
        }
    }
}
