/*
 * Lazily created singleton that asks MTGuard for device fingerprint data. It passes a
 * DFPInfoProvider that supplies the device UUID from GetUUID and the channel from ParamsManager
 * and returns null for every other field. An empty or "unknown" result is normalized to an empty
 * string.
 */
package com.meituan.epassport.base.utils;

import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.uuid.GetUUID;

public class GuardUtils {
    /**
     * volatile plus the second null check under the lock make concurrent first calls see one fully
     * built instance.
     */
    private static volatile GuardUtils instance;

    DFPInfoProvider infoProvider = new DFPInfoProvider() {
        @Override
        public String getUUID() {
            // Reads the UUID synchronously, using the context held by EPassportSdkManager.
            return GetUUID.getInstance().getSyncUUID(EPassportSdkManager.getContext(), null);
        }

        @Override
        public String business() {
            return null;
        }

        @Override
        public String getChannel() {
            return ParamsManager.INSTANCE.getParams().getChannel();
        }

        @Override
        public String source() {
            return null;
        }

        @Override
        public String getPushToken() {
            return null;
        }

        @Override
        public String optional() {
            return null;
        }

        @Override
        public String dpid() {
            return null;
        }

        @Override
        public String getMagicNumber() {
            return null;
        }
    };

    private GuardUtils() {
    }

    public static GuardUtils getInstance() {
        if (instance == null) {
            synchronized (GuardUtils.class) {
                if (instance == null) {
                    instance = new GuardUtils();
                }
            }
        }
        return instance;
    }

    public String getDeviceFingerprint() {
        String deviceData = MTGuard.deviceFingerprintData(infoProvider);

        // Callers get "" for both an empty result and an "unknown" result, so the two cannot be
        // told apart.
        if (TextUtils.isEmpty(deviceData) || "unknown".equals(deviceData)) {
            return "";
        }

        return deviceData;
    }
}
