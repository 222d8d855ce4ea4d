// Stand-in for the location SDK's older Wi-Fi manager wrapper, which the utilities' deprecated getter names.
package com.meituan.android.common.locate.api;

public interface MtWifiManager {
}
