// Stand-in for the device-badge SDK's identity source: the app tells it the identifiers it knows (null where it has none).
package com.meituan.android.common.badge;

import java.util.List;

public interface BadgeProducer {
    String oneId();

    String unionId();

    String channel();

    String dpId();

    String dxId();

    String cityId();

    String uuId();

    String posSN();

    String appHash();

    List<CustomizedProvider> customizedInfo();

    String accountPhone();

    String userId();

    String pushToken();
}
