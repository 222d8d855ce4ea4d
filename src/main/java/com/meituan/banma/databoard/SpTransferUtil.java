/*
 * Copies a plain value into the built crypto key in DataBoard, and removes plain copies once the
 * built key is in use. Each operation is recorded per key by a flag in DataBoard so that a repeat
 * call returns early. Each operation is also skipped while its DataboardPrefs flag reads true.
 * Failures are only logged.
 */
package com.meituan.banma.databoard;

import android.text.TextUtils;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.ISharePreferences;
import com.meituan.banma.databoard.crypto.CommonCryptoUtil;
import com.meituan.banma.databoard.crypto.CryptoKeyGenerator;

public class SpTransferUtil {
    private static final String TAG = "SpTransferUtil";

    public static void transferSpKey(ISharePreferences sp, String key) {
        try {
            // checkAndMarkExecuted runs only when the pref test is false, so the flag is set only
            // when transfer is allowed. Once it is set, an attempt that found no data is not
            // retried.
            if (DataboardPrefs.isTransferSpDataEnabled() || checkAndMarkExecuted("transfer", key)) {
                LogUtils.logDebug(TAG, "transfer prohibited");
                return;
            }
            LogUtils.logDebug(TAG, "transfer executed: " + key);
            String cryptoKey = CryptoKeyGenerator.buildCryptoKey(key);
            if (DataBoard.getInstance().contains(cryptoKey)) {
                LogUtils.logDebug(TAG, "already transferred: " + cryptoKey);
                return;
            }
            String sp_str_data;
            // DataBoard's plain copy takes precedence over the delegate.
            if (!DataBoard.getInstance().contains(key)) {
                sp_str_data = sp.getString(key, "");
            } else {
                sp_str_data = DataBoard.getInstance().getString(key, "");
            }
            if (TextUtils.isEmpty(sp_str_data)) {
                LogUtils.logDebug(TAG, "not exist unsafe data: " + key);
                return;
            }
            if (DataBoard.getInstance().contains(cryptoKey)) {
                LogUtils.logDebug(TAG, "double check failed: " + cryptoKey);
                return;
            }
            // Uses the same CommonCryptoUtil.decrypt call as PrivacyCipsAdapter.writeEncrypted, so
            // readDecrypted reads the copied value the same way.
            String card_data = CommonCryptoUtil.decrypt(sp_str_data);
            DataBoard.getInstance().put(cryptoKey, card_data);
            LogUtils.logDebug(TAG, "transfer executed, key is: " + cryptoKey);
        } catch (Throwable e) {
            LogUtils.logDebug(TAG, e);
        }
    }

    public static void cleanSpKey(String key, ISharePreferences delegate) {
        try {
            if (DataboardPrefs.isCleanSpDataEnabled()) {
                return;
            }
            // Kept separate from the pref test so the flag is set only once cleaning is allowed.
            if (checkAndMarkExecuted("clean", key)) {
                return;
            }
            LogUtils.logDebug(TAG, "clean executed: " + key);
            DataBoard.getInstance().remove(key);
            delegate.remove(key);
        } catch (Throwable e) {
            LogUtils.logDebug(TAG, e);
        }
    }

    private static boolean checkAndMarkExecuted(String prefix, String key) {
        // For example, prefix "clean" and key "name" give "clean_name_was_executed". The first
        // call reads 0, stores 1 and returns false; later calls return true. A stored value other
        // than 0 or 1 is never rewritten, and every call then returns false.
        String flagKey = prefix + "_" + key + "_was_executed";
        int was_executed = DataBoard.getInstance().getInt(flagKey, 0);
        if (was_executed == 0) {
            DataBoard.getInstance().put(flagKey, 1);
        }
        return was_executed == 1;
    }
}
