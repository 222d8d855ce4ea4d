/*
 * Gson-mapped holder for a primary and a backup list of CDN config items.
 */
package com.sankuai.meituan.bundle.service.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CDNConfigEntity {

    @Expose
    public List<CDNConfigItemEntity> cdnItems;

    @Expose
    public List<CDNConfigItemEntity> backupCdnItems;

}
