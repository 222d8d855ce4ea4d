/*
 * Wraps an ISharePreferences so that reads prefer DataBoard and writes reach both stores. When
 * DataboardPrefs.isCipsEnabled is true, a getter returns the DataBoard value if DataBoard holds
 * the key. Otherwise it reads the delegate and passes the key to CipsMonitor. Writes always reach
 * the delegate first and are copied into DataBoard only while the flag is on, and remove clears
 * both.
 */
package com.meituan.banma.databoard;

import androidx.annotation.NonNull;

import com.meituan.banma.base.common.sharepreferences.ISharePreferences;

public class CipsAdapter implements ISharePreferences {
    private ISharePreferences delegate;

    public CipsAdapter(@NonNull ISharePreferences delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean contains(String key) {
        // While the flag is on only DataBoard is asked, so a key held only by the delegate reports
        // false here even though the getters would still read it from the delegate.
        return DataboardPrefs.isCipsEnabled() ? DataBoard.getInstance().contains(key) : delegate.contains(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Every getter follows this rule: flag off or key absent from DataBoard means the delegate
        // answers and the read is reported.
        if (!DataboardPrefs.isCipsEnabled() || !DataBoard.getInstance().contains(key)) {
            CipsMonitor.reportStillReadFromSp(key, delegate);
            return delegate.getBoolean(key, defaultValue);
        } else {
            return DataBoard.getInstance().getBoolean(key, defaultValue);
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (!DataboardPrefs.isCipsEnabled() || !DataBoard.getInstance().contains(key)) {
            CipsMonitor.reportStillReadFromSp(key, delegate);
            return delegate.getFloat(key, defaultValue);
        } else {
            return DataBoard.getInstance().getFloat(key, defaultValue);
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (!DataboardPrefs.isCipsEnabled() || !DataBoard.getInstance().contains(key)) {
            CipsMonitor.reportStillReadFromSp(key, delegate);
            return delegate.getInt(key, defaultValue);
        } else {
            return DataBoard.getInstance().getInt(key, defaultValue);
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (!DataboardPrefs.isCipsEnabled() || !DataBoard.getInstance().contains(key)) {
            CipsMonitor.reportStillReadFromSp(key, delegate);
            return delegate.getLong(key, defaultValue);
        } else {
            return DataBoard.getInstance().getLong(key, defaultValue);
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (!DataboardPrefs.isCipsEnabled() || !DataBoard.getInstance().contains(key)) {
            CipsMonitor.reportStillReadFromSp(key, delegate);
            return delegate.getString(key, defaultValue);
        } else {
            return DataBoard.getInstance().getString(key, defaultValue);
        }
    }

    @Override
    public void remove(String key) {
        // Clears DataBoard regardless of the flag, so a copy written while the flag was on does
        // not outlive a removal made after it is turned off.
        DataBoard.getInstance().remove(key);
        delegate.remove(key);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // The delegate always gets the value, so it stays complete if the flag is later turned off
        // and reads fall back to it.
        delegate.putBoolean(key, value);
        if (DataboardPrefs.isCipsEnabled()) {
            // Plain put stores the value without the cross-process notice that putWithNotify
            // sends.
            DataBoard.getInstance().put(key, value);
        }
    }

    @Override
    public void putFloat(String key, float value) {
        delegate.putFloat(key, value);
        if (DataboardPrefs.isCipsEnabled()) {
            DataBoard.getInstance().put(key, value);
        }
    }

    @Override
    public void putInt(String key, int value) {
        delegate.putInt(key, value);
        if (DataboardPrefs.isCipsEnabled()) {
            DataBoard.getInstance().put(key, value);
        }
    }

    @Override
    public void putLong(String key, long value) {
        delegate.putLong(key, value);
        if (DataboardPrefs.isCipsEnabled()) {
            DataBoard.getInstance().put(key, value);
        }
    }

    @Override
    public void putString(String key, String value) {
        delegate.putString(key, value);
        if (DataboardPrefs.isCipsEnabled()) {
            DataBoard.getInstance().put(key, value);
        }
    }
}
