// Stand-in for the remote-config SDK's device-id hook: where it reads the device id from.
package com.meituan.android.common.horn.extra.uuid;

public interface IUUIDService {
    String getUUID();
}
