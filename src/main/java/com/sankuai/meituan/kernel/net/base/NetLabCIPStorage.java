/*
 * Mirrors an int key and string value stored in CIP storage under netlab_key_value in the form
 * "<int>_<value>". The constructor registers this object as a change listener and then loads the
 * current entry. onKeyChanged reloads the entry when that key changes, and onStorageOpened resets
 * it. A missing or malformed entry resets to key -1 and an empty value, which isValid rejects.
 */
package com.sankuai.meituan.kernel.net.base;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

public class NetLabCIPStorage implements ICIPStorageChangeListener {

    public static final String KEY_NETLAB = "netlab_key_value";

    protected static final String USER_AGENT_HEADER = "User-Agent";
    protected static final int INVALID_VALUE = -1;
    protected static final String EMPTY_STRING = "";
    protected static final int DEFAULT_SIZE = 8;
    private static final String SEPARATOR = "_";
    private static final int PARTS_COUNT = 2;

    /**
     * These are volatile so that a reload's writes become visible to readers on other threads; the
     * key and the value are written separately.
     */
    private volatile int storedKey;
    private volatile String storedValue;

    public NetLabCIPStorage() {
        // Uses the Application stored by NetAnalyseInfoSingleton.init, so that init is expected to
        // have run before construction.
        CIPStorageCenter cipStorageCenter = StorageUtil.getStorageCenter(NetAnalyseInfoSingleton.getApplication());
        cipStorageCenter.registerCIPStorageChangeListener(this);
        load(cipStorageCenter);
    }

    private void reset() {
        storedKey = INVALID_VALUE;
        storedValue = EMPTY_STRING;
    }

    private void load(CIPStorageCenter storage) {
        String keyValue = storage.getString(KEY_NETLAB, null);
        if (TextUtils.isEmpty(keyValue)) {
            reset();
            return;
        }
        // The split must give exactly two parts. "3_abc" loads key 3 and value abc. "3_a_b" splits
        // into three parts and resets. "3_" collapses to one part, because split drops trailing
        // empty strings, and also resets.
        String[] splitted = keyValue.split(SEPARATOR);
        if (splitted.length == PARTS_COUNT) {
            try {
                // A non-numeric key such as "x_abc" throws before either field is assigned, and
                // the catch then resets both fields.
                storedKey = Integer.valueOf(splitted[0]);
                storedValue = splitted[1];
            } catch (NumberFormatException e) {
                reset();
            }
        } else {
            reset();
        }
    }

    @Override
    public void onKeyChanged(String set, CIPStorageConfig cIPStorageConfig, String keyString) {
        // Opens the storage set named in the callback, so the reload reads from the set that
        // reported the change.
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(NetAnalyseInfoSingleton.getApplication(), set);
        if (KEY_NETLAB.equals(keyString)) {
            load(cipStorageCenter);
        }
    }

    public int getStoredKey() {
        return storedKey;
    }

    @Override
    public void onStorageOpened(String s, CIPStorageConfig cIPStorageConfig) {
        reset();
    }

    public String getStoredValue() {
        return storedValue;
    }

    public boolean isDefaultSize(int size) {
        return size == DEFAULT_SIZE;
    }

    /**
     * Valid only when the key is not -1 and the value is neither null nor empty. For example,
     * "-1_abc" parses and loads, but it is still reported as invalid.
     */
    public boolean isValid(int key, String value) {
        boolean valid = false;
        if (value == null) {
            return false;
        }
        if (key != INVALID_VALUE && !TextUtils.equals(value, EMPTY_STRING)) {
            valid = true;
        }
        return valid;
    }
}
