// Stand-in for the locating SDK's storage adapter: the CIPStorage channel its files live in.
package com.meituan.android.common.locate.util;

public class CIPStorageCenterFileAdapter {
    public static final String CHANNEL = "locate";
}
