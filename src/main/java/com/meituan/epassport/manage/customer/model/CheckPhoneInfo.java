package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 手机号校验结果，调用方只看接口是否成功，不读取其中字段
 */
@Keep
public class CheckPhoneInfo implements Serializable {
}
