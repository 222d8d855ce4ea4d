/*
 * Storage contract that UUIDProvider reads the persisted UUID from and saves new ones to.
 */
package com.meituan.banma.base.common.uuid;

public interface UuidDataSource {
    
    void saveUuid(String uuid);
    
    String getUuid();
}
