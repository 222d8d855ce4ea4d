/*
 * Contract for storing a data entity under its link info, giving back a long result.
 */
package com.meituan.banma.matrix.wifi.link.handler;

import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;
import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;

public interface Handler {
    long save(DataEntity dataEntity, LinkInfo linkInfo);
}
