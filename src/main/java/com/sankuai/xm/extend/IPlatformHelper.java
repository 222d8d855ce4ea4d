// The IM SDK extension point through which the host app supplies device and process facts.
package com.sankuai.xm.extend;

public interface IPlatformHelper {

    /** Receives the device's local IP address when asked for it. */
    interface LocalIpCallback {
    }

    Thread startThread(String name, Runnable runnable);

    void setThreadPriority(Thread thread, int priority);

    String getDeviceName();

    int getDeviceType();

    String getDeviceModel();

    String getOsVersion();

    String getPackageName();

    String getChannel();

    int getPlatformCode();

    int getProcessId();

    boolean isDebugBuild();

    int getNetworkCode();

    boolean isMainProcess();

    boolean isTablet();

    String getLocalIp(boolean ipv6);

    String getUserAgent();

    void requestLocalIp(LocalIpCallback callback);

    String getLanguage();

    String bytesToString(byte[] data);

    byte[] toBytes(String text);

    short getMajorVersion();

    short getMinorVersion();

    long getUptimeMillis();

    String getSecureId(boolean isDXId);
}
