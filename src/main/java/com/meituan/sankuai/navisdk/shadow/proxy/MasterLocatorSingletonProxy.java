/*
 * Static pass-throughs to MasterLocatorSingleton: getInstance returns its shared MasterLocator,
 * and setAuthKey hands the key to setKey.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.singleton.MasterLocatorSingleton;

@Keep
public class MasterLocatorSingletonProxy {
    public static MasterLocator getInstance() {
        return MasterLocatorSingleton.getMasterLocator();
    }

    public static void setAuthKey(String key) {
        MasterLocatorSingleton.setKey(key);
    }


}
