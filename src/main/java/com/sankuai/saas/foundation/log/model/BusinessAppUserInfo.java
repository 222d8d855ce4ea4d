package com.sankuai.saas.foundation.log.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 业务判区公共日志字段
 *
 */
@Keep
public class BusinessAppUserInfo implements Serializable {

    /**
     *  clientGuid: cid
     **/
    @SerializedName("client_guid")
    public String clientGuid;

    /**
     *  客户端类型
     */
    @SerializedName("client_type")
    public String clientType;

    /**
     *  客户端版本
     */
    @SerializedName("client_version")
    public String clientVersion;

    /**
     *  操作系统版本
     */
    @SerializedName("os_version")
    public String osVersion;
    /**
     *  业务商户ID
     */
    @SerializedName("tenant_id")
    public String tenantId;

    /**
     *  业务门店ID
     */
    @SerializedName("store_id")
    public String storeId;

    /**
     *  手机总内存
     */
    @SerializedName("total_memory")
    public String totalMemory;
    /**
     *  主打印机品牌
     */
    @SerializedName("printer_brand")
    public String printerBrand;

    /**
     *  主打印机puid，以printer_uid字段上报
     */
    @SerializedName("printer_uid")
    public String printerPuid;
}
