// Stand-in for the device-fingerprint SDK's info provider: the values the app hands the fingerprint engine.
package com.meituan.android.common.dfingerprint;

public interface DFPInfoProvider {
    String getUUID();

    String business();

    String getChannel();

    String source();

    String getPushToken();

    String optional();

    String dpid();

    String getMagicNumber();
}
