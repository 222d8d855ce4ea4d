/*
 * Holds one process-wide clock that forwards to an ITimeProvider supplied once. createInstance
 * must run before getInstance; it sets the initialized flag, builds the instance on its first
 * successful call and runs the provider's init there. Later createInstance calls return the
 * existing instance and keep the first provider. currentTime and refresh delegate to the stored
 * provider.
 */
package com.sankuai.ng.common.time;

/**
 * 时间管理器单例类，专为提供统一时间戳而设计
 */
public final class TimeManager {

    /**
     * 时间提供者接口
     */
    private static ITimeProvider timeProvider;


    /**
     * 单例
     */
    private static volatile TimeManager instance;

    /**
     * 是否已初始化
     */
    private static boolean initialized = false;

    /**
     * 私有构造函数
     *
     * @param timeProvider 时间提供者接口
     */
    private TimeManager(ITimeProvider timeProvider) {
        // Runs the provider's init once, during the first createInstance call, while that
        // synchronized method holds the class lock.
        TimeManager.timeProvider = timeProvider;
        timeProvider.init();
    }


    /**
     * 检查初始化
     */
    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException(
                    "TimeManager::createInstance() needs to be called "
                            + "before TimeManager::getInstance()");
        }
    }


    /**
     * 创建单例
     *
     * @param timeProvider 时间提供者接口
     */
    public static synchronized TimeManager createInstance(ITimeProvider timeProvider) {
        // A null provider is rejected before the initialized flag is set, so a failed call leaves
        // getInstance still throwing.
        if (timeProvider == null) {
            throw new IllegalArgumentException("Invalid timeProvider argument");
        }
        markInitialized();
        // Only the first call constructs; a different provider passed later is ignored, because
        // the instance and the static provider stay as first set.
        if (instance == null) {
            instance = new TimeManager(timeProvider);
        }
        return instance;
    }

    /**
     * 获取单例，使用前需要createInstance初始化一次，才会生效
     *
     * @return TimeManager 单例
     */
    public static synchronized TimeManager getInstance() {
        // Throws IllegalStateException until createInstance has run at least once.
        checkInitialized();
        return instance;
    }


    /**
     * 标记初始化
     */
    static void markInitialized() {
        TimeManager.initialized = true;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间戳（毫秒）
     */
    public long currentTime() {
        return timeProvider.currentTime();
    }

    /**
     * 刷新时间
     */
    public void refresh() {
        timeProvider.refresh();
    }
}
