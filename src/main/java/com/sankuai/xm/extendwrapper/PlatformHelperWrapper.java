/*
 * Forwards every IPlatformHelper call to a helper obtained from the IExtendProvider registered in
 * EnvContext, so callers can hold one shared object whether or not a concrete helper exists yet.
 * Each method first calls getTarget, which looks the helper up on first use and caches it in the
 * static sTarget. If no provider or helper is available, the lookup is tried again on the next
 * call. When the target is missing, the method logs an error and returns a neutral value. When the
 * target throws an Exception, the method logs it with TAG and returns the same value, so such
 * exceptions never reach the caller; Errors are not caught.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.extend.IExtendProvider;
import com.sankuai.xm.extend.IPlatformHelper;
import com.sankuai.xm.log.BaseLog;

/**
 * Holds no per-instance state; all delegation goes through the static sTarget, so every caller
 * sees the same resolved helper.
 */
public class PlatformHelperWrapper implements IPlatformHelper {
    public static final String TAG = "PlatformHelperWrapper";
    /**
     * Assigned once by getInstance and never replaced afterwards.
     */
    private static PlatformHelperWrapper instance;
    /**
     * volatile, so a helper stored by one thread is visible to the others; static and
     * package-visible, shared by every use of the wrapper, and null until a provider supplies a
     * helper.
     */
    static volatile IPlatformHelper sTarget;

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating one.
     */
    public static PlatformHelperWrapper getInstance() {
        if (instance == null) {
            synchronized (PlatformHelperWrapper.class) {
                if (instance == null) {
                    instance = new PlatformHelperWrapper();
                }
            }
        }
        return instance;
    }

    // Lazily resolves the real helper from the registered extend provider.
    private IPlatformHelper getTarget() {
        // Only a non-null result is cached. If the provider is absent or returns null, sTarget
        // stays null and the next call queries EnvContext again, so a provider registered later is
        // still picked up. Two threads racing here may both query the provider, and the last write
        // wins.
        if (sTarget == null) {
            IExtendProvider expand = EnvContext.getInstance().getProvider(IExtendProvider.class);
            if (expand != null) {
                sTarget = expand.getPlatformHelper();
            }
        }
        return sTarget;
    }


    @Override
    public Thread startThread(String name, Runnable runnable) {
        // Returns null both when no helper is resolved and when the helper throws, so callers must
        // check for null before using the returned thread.
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::newThread sTarget null");
                return null;
            }
            return target.startThread(name, runnable);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return null;
    }

    @Override
    public void setThreadPriority(Thread thread, int priority) {
        // With no target, the priority change is dropped and only an error is logged, so the
        // thread keeps whatever priority it already had.
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::setThreadPriority sTarget null");
                return;
            }
            target.setThreadPriority(thread, priority);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public String getDeviceName() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getVersionName sTarget null");
                // The String getters here fall back to the empty string rather than null, so
                // callers can use the result without a null check; toBytes is the exception.
                return "";
            }
            return target.getDeviceName();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public int getDeviceType() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getVersionCode sTarget null");
                // The int and short getters fall back to 0, and callers cannot tell that fallback
                // apart from a real 0 returned by the target.
                return 0;
            }
            return target.getDeviceType();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return 0;
    }

    @Override
    public String getDeviceModel() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getDeviceModel sTarget null");
                return "";
            }
            return target.getDeviceModel();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public String getOsVersion() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getPackageName sTarget null");
                return "";
            }
            return target.getOsVersion();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public String getPackageName() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getAppVersionName sTarget null");
                return "";
            }
            return target.getPackageName();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public String getChannel() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getReleaseVersion sTarget null");
                return "";
            }
            return target.getChannel();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public int getPlatformCode() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getIspReal sTarget null");
                return 0;
            }
            return target.getPlatformCode();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return 0;
    }

    @Override
    public int getProcessId() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getNetType sTarget null");
                return 0;
            }
            return target.getProcessId();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return 0;
    }

    @Override
    public boolean isDebugBuild() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::hasNetwork sTarget null");
                // Falling back to false makes a missing or failing helper report the same answer
                // as a non-debug build.
                return false;
            }
            return target.isDebugBuild();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return false;
    }

    @Override
    public int getNetworkCode() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::detectNetwork sTarget null");
                return 0;
            }
            return target.getNetworkCode();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return 0;
    }

    @Override
    public boolean isMainProcess() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::isUseVpn sTarget null");
                // Falling back to false means callers that check this treat the process as not the
                // main one whenever the helper is unavailable.
                return false;
            }
            return target.isMainProcess();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return false;
    }

    @Override
    public boolean isTablet() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::isExistIpv6Address sTarget null");
                return false;
            }
            return target.isTablet();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return false;
    }

    @Override
    public String getLocalIp(boolean ipv6) {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getAPNName sTarget null");
                return "";
            }
            // The ipv6 flag is passed through unchanged, and the fallback is the same empty string
            // for either choice.
            return target.getLocalIp(ipv6);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public String getUserAgent() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getLocalIP sTarget null");
                return "";
            }
            return target.getUserAgent();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public void requestLocalIp(LocalIpCallback callback) {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getLocalIpAsync sTarget null");
                return;
            }
            // When the target is missing or throws, this method never invokes the callback, so a
            // caller waiting on it gets no answer.
            target.requestLocalIp(callback);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public String getLanguage() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getFilesSaveDir sTarget null");
                return "";
            }
            return target.getLanguage();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public String bytesToString(byte[] data) {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::encodeBase64 sTarget null");
                return "";
            }
            return target.bytesToString(data);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

    @Override
    public byte[] toBytes(String text) {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::decodeBase64 sTarget null");
                // Unlike the String getters, toBytes falls back to null, so callers must
                // null-check the result before using the array.
                return null;
            }
            return target.toBytes(text);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return null;
    }

    @Override
    public short getMajorVersion() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getServerOSType sTarget null");
                return 0;
            }
            return target.getMajorVersion();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return 0;
    }

    @Override
    public short getMinorVersion() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getServerDeviceType sTarget null");
                return 0;
            }
            return target.getMinorVersion();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return 0;
    }

    @Override
    public long getUptimeMillis() {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getServerDeviceType sTarget null");
                return 0;
            }
            return target.getUptimeMillis();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return 0;
    }

    @Override
    public String getSecureId(boolean isDXId) {
        try {
            IPlatformHelper target = getTarget();
            if (target == null) {
                BaseLog.error("PlatformHelperWrapper::getDXDeviceId sTarget null");
                return "";
            }
            // isDXId is forwarded unchanged; the target decides which identifier it selects.
            return target.getSecureId(isDXId);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return "";
    }

}
