/*
 * ObjectBox entity holding one string key-value pair grouped by namespace; the store assigns id
 * when the object is put.
 */
package com.sankuai.saas.foundation.storage.entity;

import androidx.annotation.Keep;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * 此为实体类.
 **/
@Keep
@Entity
public class WeaklyConfig {

    public static final String DEFAULT_NAMESPACE = "__default";

    @Id
    public long id;
    // 这个便于分类区分，区分业务场景
    public String namespace;
    public String key;
    public String value;
}
