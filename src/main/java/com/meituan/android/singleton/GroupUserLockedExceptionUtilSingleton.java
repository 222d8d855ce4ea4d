/*
 * Lets startup code register a provider of an untyped object; getException returns that provider's
 * value, or null while no provider is registered.
 */
package com.meituan.android.singleton;

public class GroupUserLockedExceptionUtilSingleton {

    private static LazySingletonProvider<?> provider;

    public static Object getException(){
        Object e = null;
        if(provider != null){
            e = provider.get();
        }
        return e;
    }

    public static void setProvider(LazySingletonProvider<?> provider){
        GroupUserLockedExceptionUtilSingleton.provider = provider;
    }

}
