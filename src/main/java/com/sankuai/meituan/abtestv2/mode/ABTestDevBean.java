package com.sankuai.meituan.abtestv2.mode;

import com.meituan.android.turbo.annotations.JsonType;

/**
 * 单个排子实验的信息
 */
@JsonType
public class ABTestDevBean  {
    /**
     * 排子实验的key
     */
    public String key;
    /**
     * 排子实验的标题
     */
    public String title;
    /**
     * 排子实验的可选值
     */
    public String[] values;
    /**
     * 排子实验的默认值
     */
    public String defaultValue;
    /**
     * 排子实验的来自服务端的值
     */
    public String serverValue;
}
