/*
 * UUIDProvider passes each UUID it reports to onUuidReceived; onReady fires only when a fetched
 * UUID replaces a different stored one.
 */
package com.meituan.banma.base.common.uuid;

public interface IUUIDListener {
    void onReady();

    void onUuidReceived(String uuid);
}
