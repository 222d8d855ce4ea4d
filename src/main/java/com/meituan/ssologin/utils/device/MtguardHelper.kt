/*
 * Asks MTGuard for the device fingerprint asynchronously and, on success, stores it as the shared
 * AppInfo device id.
 */
package com.meituan.ssologin.utils.device

import com.meituan.android.common.dfingerprint.DFPIdCallBack
import com.meituan.android.common.mtguard.MTGuard
import com.meituan.ssologin.entity.AppInfo
import com.meituan.ssologin.utils.Utils

class MtguardHelper {
    companion object {
        /**
         * Returns nothing: the id arrives later in the callback, so code reading AppInfo.deviceId
         * can still see the previous value until onSuccess runs.
         */
        @JvmStatic
        fun getDeviceFingerprintID() {//读取MTGuard里的DeviceId
            MTGuard.deviceFingerprintID(null, object : DFPIdCallBack {
                override fun onFailed(errorCode: Int, msg: String) {
                }

                override fun onSuccess(dfp: String, expireTime: Long, msg: String) {
                    Utils.logDebug("MtguardHelper", "getDeviceFingerprintID deviceId : $dfp")
                    AppInfo.getInstance().deviceId = dfp
                }
            })
        }
    }

}
