/*
 * Stores values as strings in DataBoard only, under a key built by CryptoKeyGenerator and passed
 * through CommonCryptoUtil. Every read goes through readDecrypted, which checks the built key in
 * DataBoard, then the plain key in DataBoard, then the delegate, and reports reads from the last
 * two to CipsMonitor. The typed getters parse that string and return the default when it is empty
 * or cannot be parsed.
 */
package com.meituan.banma.databoard;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.ISharePreferences;
import com.meituan.banma.databoard.crypto.CommonCryptoUtil;
import com.meituan.banma.databoard.crypto.CryptoKeyGenerator;

public class PrivacyCipsAdapter implements ISharePreferences {
    private static final String TAG = "CryptoCipsAdapter";

    private ISharePreferences delegate;

    public PrivacyCipsAdapter(@NonNull ISharePreferences delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean contains(String key) {
        // A stored empty string counts as absent. Because this reads through readDecrypted, it
        // also triggers that method's cleanup and reporting.
        return !TextUtils.isEmpty(readDecrypted(key));
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String s = readDecrypted(key);
        if (!TextUtils.isEmpty(s)) {
            try {
                // Boolean.parseBoolean does not throw: anything other than "true" in any letter
                // case, such as "1", gives false rather than the default.
                return Boolean.parseBoolean(s);
            } catch (Throwable e) {
                LogUtils.logThrowable(TAG, e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String s = readDecrypted(key);
        if (!TextUtils.isEmpty(s)) {
            try {
                return Float.parseFloat(s);
            } catch (Throwable e) {
                LogUtils.logThrowable(TAG, e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String s = readDecrypted(key);
        if (!TextUtils.isEmpty(s)) {
            try {
                // For example "3.5" throws NumberFormatException, and the default is returned.
                return Integer.parseInt(s);
            } catch (Throwable e) {
                LogUtils.logThrowable(TAG, e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String s = readDecrypted(key);
        if (!TextUtils.isEmpty(s)) {
            try {
                return Long.parseLong(s);
            } catch (Throwable e) {
                LogUtils.logThrowable(TAG, e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        String s = readDecrypted(key);
        if (!TextUtils.isEmpty(s)) {
            return s;
        } else {
            return defaultValue;
        }
    }

    @Override
    public void remove(String key) {
        // Removes all three places readDecrypted looks, so a later read finds nothing.
        String cipsKey = CryptoKeyGenerator.buildCryptoKey(key);
        DataBoard.getInstance().remove(cipsKey);
        DataBoard.getInstance().remove(key);
        delegate.remove(key);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        writeEncrypted(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        writeEncrypted(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        writeEncrypted(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        writeEncrypted(key, value);
    }

    @Override
    public void putString(String key, String value) {
        writeEncrypted(key, value);
    }

    private void writeEncrypted(String key, Object value) {
        // An empty key or a null value is ignored, and any earlier value stays in place.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        // For example true becomes "true" and 7L becomes "7", which the getters parse back.
        String sharePreferencesData = String.valueOf(value);
        String cipsKey = CryptoKeyGenerator.buildCryptoKey(key);
        String encryptData = CommonCryptoUtil.decrypt(sharePreferencesData);
        // Written only to DataBoard under the built key; the plain key and the delegate keep their
        // old values until a read cleans them.
        DataBoard.getInstance().put(cipsKey, encryptData);
    }

    private String readDecrypted(String key) {
        String cipsKey = CryptoKeyGenerator.buildCryptoKey(key);
        if (DataBoard.getInstance().contains(cipsKey)) {
            String encryptData = DataBoard.getInstance().getString(cipsKey, "");
            // Once the built key exists, plain copies are removed, subject to SpTransferUtil's
            // per-key flag.
            SpTransferUtil.cleanSpKey(key, delegate);
            return CommonCryptoUtil.encrypt(encryptData);
        } else if (DataBoard.getInstance().contains(key)) {
            CipsMonitor.reportSecretReadFromCips(key);
            return DataBoard.getInstance().getString(key, "");
        } else {
            CipsMonitor.reportSecretReadFromSp(key, delegate);
            return delegate.getString(key, "");
        }
    }
}
