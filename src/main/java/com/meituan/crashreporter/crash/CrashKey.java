/*
 * Holds the string constants used as field names in crash and ANR report maps, including the keys
 * the container callbacks write their extra info under. Most values are camelCase, a few are
 * snake_case or abbreviated, and one constant is a field value rather than a name.
 */
package com.meituan.crashreporter.crash;

/**
 * Every member is a public static final String with a literal value, so it is a compile-time
 * constant that callers inline, and changing a value only reaches other classes once they are
 * recompiled.
 */
public class CrashKey {

    /**
     * 来源平台
     */
    public static final String PLATFORM = "platform";

    /**
     * crash的时间
     */
    public static final String CRASH_TIME = "crashTime";

    /**
     * 上传时间
     */
    public static final String UPLOAD_TIME = "uploadTime";

    /**
     * app进程和helper进程的启动时间标记
     */
    public static final String PROCESS_START_TIME = "processStartTime";

    /**
     * 用户唯一id
     */
    public static final String USER_ID = "userId";

    /**
     * 用户经纬度信息
     */
    public static final String USER_INFO = "userInfo";

    /**
     * 用户所在城市
     */
    public static final String CITY = "city";

    /**
     * Unlike most keys here, this one and COMPASS_CITY_ID use snake_case values, so readers of the
     * map must match them exactly.
     */
    public static final String COMPASS_REGION = "compass_region";

    public static final String COMPASS_CITY_ID = "compass_cityid";

    /**
     * Its value, cityId, differs from compass_cityid, so this and COMPASS_CITY_ID name separate
     * fields.
     */
    public static final String CITY_ID = "cityId";

    /**
     * 检测onCreat等生命周期异常
     */
    public static final String STARTUP_INFO = "startupInfo";

    /**
     * 设备唯一id
     */
    public static final String DEVICE_ID = "deviceId";

    /**
     * 版本号（地图定制的share版本）
     */
    public static final String APP_VERSION = "appVersion";

    /**
     * 设备品牌
     */
    public static final String DEVICE_MANUFACTURER = "deviceManufacturer";

    /**
     * 设备型号
     */
    public static final String DEVICE_MODEL = "deviceModel";

    /**
     * Its value is deviceLevel, a field separate from the manufacturer and model keys above.
     */
    public static final String DEVICE_LEVEL = "deviceLevel";

    /**
     * cpu核数
     */
    public static final String CPU_CORE_NUMS = "cpuCoreNums";

    /**
     * cpu最小频率
     */
    public static final String CPU_MIN_FREQ = "cpuMinFreq";

    /**
     * cpu最大频率
     */
    public static final String CPU_MAX_FREQ = "cpuMaxFreq";

    /**
     * cpu类型，如 armeabi
     */
    @Deprecated
    public static final String DEVICE_TYPE = "deviceType";

    /**
     * 操作系统版本
     */
    public static final String OS_VERSION = "osVersion";

    /**
     * Deprecated, while OS_VERSION above remains the undeprecated key for the operating system
     * version.
     */
    @Deprecated
    public static final String OS_BUILD_VERSION = "osBuildVersion";

    /**
     * 运营商
     */
    @Deprecated
    public static final String CARRIER = "carrier";

    /**
     * 运营商
     */
    @Deprecated
    @SuppressWarnings("unused")
    public static final String DEVICE_PROVIDER = "deviceProvider";

    /**
     * 网络类型
     */
    @Deprecated
    public static final String NETWORK = "network";

    /**
     * 网络类型，用于替代NETWORK，减少字段数据
     */
    public static final String NET = "net";

    /**
     * 额外日志
     */
    public static final String LOG = "log";

    /**
     * 崩溃或ANR的简短信息
     */
    public static final String CATEGORY = "category";

    /**
     * 崩溃或ANR的详细信息
     */
    public static final String MESSAGE = "message";

    /**
     * 崩溃或ANR在MLogan日志系统中的标记id，可用于从MLogan中提取崩溃现场日志或发生崩溃时的APP界面截图
     */
    public static final String LOGAN_ID = "loganId";

    /**
     * ANR的状态（Java ANR或Native ANR，或两者都是）
     */
    public static final String TYPE = "type";

    /**
     * 是否是ohos
     */
    public static final String IS_OHOS = "is_ohos";

    /**
     * Chrome WebView 版本
     */
    public static final String CHROMEWEBVIEW_VERSION = "chromewebviewVersion";

    /**
     * This is a value rather than a key: the string -1 that can be stored in a field. It is
     * deprecated.
     */
    @Deprecated
    public static final String INVALID_VALUE = "-1";

    /**
     * WebView 包名
     */
    public static final String WEBVIEW_PACKAGE = "webviewPackage";

    /**
     * buildFingerPrint
     */
    public static final String BUILD_FINGER_PRINT = "buildFingerPrint";

    /**
     * 生成的guid标识
     */
    public static final String GUID = "guid";

    /**
     * app是否在后台
     */
    public static final String APP_STATE = "appState";

    /**
     * 是否是64位系统
     */
    public static final String IS_64 = "is64";

    /**
     * Its value is appStore, a key separate from the deprecated CHANNEL below, whose value is the
     * short ch.
     */
    public static final String APP_STORE = "appStore";

    /**
     * 渠道号
     */
    @Deprecated
    public static final String CHANNEL = "ch";

    /**
     * 设备分辨率,格式例 1920*1080
     */
    public static final String RESOLUTION = "resolution";

    /**
     * 运营商信息
     */
    @Deprecated
    public static final String APN = "apn";

    /**
     * This and the next three keys are deprecated, and this class declares no replacement for any
     * of them.
     */
    @Deprecated
    public static final String IDFA = "idfa";
    @Deprecated
    public static final String VENDER_ID = "venderId";
    @Deprecated
    public static final String SURFACE_OBJECT_INFO = "surfaceObjectInfo";

    /**
     * Deprecated, while TOKEN below, whose value is token, is not.
     */
    @Deprecated
    public static final String PUSH_TOKEN = "pushToken";

    /**
     * Its value is token, which is not the same string as pushToken, so the two keys name
     * different fields.
     */
    public static final String TOKEN = "token";

    public static final String CRASH_URL = "crashUrl";

    public static final String THREAD_NAME = "threadName";

    public static final String PROCESS_NAME = "processName";

    /**
     * Its value differs from processName, so this key and PROCESS_NAME can both appear in the same
     * map.
     */
    public static final String REPORT_PROCESS_NAME = "reportProcessName";

    /**
     * Its value, occurTime, differs from crashTime and uploadTime, so all three can coexist as
     * separate fields.
     */
    public static final String OCCUR_TIME = "occurTime";

    /**
     * Its value is project, a plain lowercase key.
     */
    public static final String PROJECT = "project";

    /**
     * cpu架构名
     */
    public static final String PROCESS_ABI = "processABI";

    /**
     * OOM 页面
     */
    public static final String OOM_PAGE = "OOMPage";

    /**
     * 页面栈
     */
    public static final String PAGE_STACK = "pageStack";

    /**
     * 启动方式（冷启动还是热启动）
     */
    public static final String APP_LAUNCHED = "appLaunched";

    /**
     * 不再使用
     */
    @Deprecated
    public static final String APP_BUILD_VERSION = "appBuildVersion";

    /**
     * 内存占用信息（总内存，进程最大内存，进程最小内存）
     */
    public static final String VM_SIZE_INFO = "vmSizeInfo";

    /**
     * sdk版本号
     */
    public static final String SDK_VERSION = "sdkVersion";

    /**
     * 总内存（平台侧收集）
     */
    public static final String TOTAL_MEM_PHONE = "totalMemPhone";

    /**
     * 最大内存（平台侧收集）
     */
    public static final String MAX_MEM_PHONE = "maxMemPhone";

    /**
     * 总存储（平台侧收集）
     */
    public static final String STORAGE_INFO_PHONE = "storageInfoPhone";

    /**
     * 总内存（app侧收集）
     */
    public static final String TOTAL_MEM_APP = "totalMemApp";

    /**
     * 最大内存（app侧收集）
     */
    public static final String MAX_MEM_APP = "maxMemApp";

    /**
     * 异常类型
     */
    public static final String EXCEPTION_TYPE = "exceptionType";

    /**
     * 不再使用
     */
    @Deprecated
    public static final String STATE_DURATION = "stateDuration";

    /**
     * 存活的 Activity
     */
    public static final String ALIVE_ACTIVITIES = "aliveActivitis";

    /**
     * 容器信息
     */
    public static final String CONTAINER_INFO = "containerInfo";

    /**
     * Its value is the lowercase dfpid, with no camelCase, and readers must match it exactly.
     */
    public static final String DFPID = "dfpid";

    /**
     * apk 哈希
     */
    public static final String APK_HASH = "apkHash";

    /**
     * The two values differ only by the Track suffix, lastPageTrack against lastPage, so they are
     * separate fields.
     */
    public static final String LAST_PAGE_TRACK = "lastPageTrack";
    public static final String LAST_PAGE = "lastPage";

    /**
     * Its value is nativeCrashTrace, separate from the message and category keys.
     */
    public static final String NATIVE_CRASH_TRACE = "nativeCrashTrace";
    /**
     * 写文件时遇到的步骤
     */
    public static final String WRITE_FILE_STEP = "writeFileStep";
    /**
     * Its value is mrnJsDetails.
     */
    public static final String MRN_JS_DETAILS = "mrnJsDetails";
    /**
     * OOM 类型
     */
    public static final String FOOM_TYPE = "foomType";

    /**
     * Its value is buildVersion, distinct from the deprecated appBuildVersion and osBuildVersion
     * keys.
     */
    public static final String BUILD_VERSION = "buildVersion";
}
