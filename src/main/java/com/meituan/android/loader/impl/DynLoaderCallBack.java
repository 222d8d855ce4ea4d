package com.meituan.android.loader.impl;

/**
 * Old download callback of the dynamic loader. No longer called: {@link DynParamsProvider}
 * returns none by default.
 */
@Deprecated
public interface DynLoaderCallBack {
}
