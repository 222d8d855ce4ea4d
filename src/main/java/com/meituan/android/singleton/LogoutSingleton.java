/*
 * Returns the ILogout from a provider that startup code registers through setLogoutProvider; until
 * then, or after a null is set, getLogout returns null.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.common.util.ILogout;

public class LogoutSingleton {

    private static LazySingletonProvider<ILogout> logoutProvider;

    public static ILogout getLogout(){
        ILogout iLogout = null;
        if(logoutProvider != null){
            iLogout = logoutProvider.get();
        }
        return iLogout;
    }

    public static void setLogoutProvider(LazySingletonProvider<ILogout> provider){
        logoutProvider = provider;
    }
}
