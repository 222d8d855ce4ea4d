package com.meituan.epassport.base.utils;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.i18n.I18nHelper;

import java.util.Map;

/**
 * epassport 文本帮助类
 */
public class EpassportTextUtils {

    /**
     * 翻译
     *
     * @param key         文本key值
     * @param fallbackStr 默认值
     * @return 结果字符串
     */
    public static String translate(String key, String fallbackStr) {
        if (ParamsManager.INSTANCE.getParams().isI18nEnabled()) {
            return I18nHelper.getI18nInterface().translate(key, fallbackStr);
        }
        return fallbackStr;
    }

    /**
     * 翻译
     *
     * @param key         文本key值
     * @param data        待转换字符串
     * @param fallbackStr 默认值
     * @return 结果字符串
     */
    public static String translateWithParams(String key, Map<String, Object> data, String fallbackStr) {
        if (ParamsManager.INSTANCE.getParams().isI18nEnabled()) {
            return I18nHelper.getI18nInterface().translateWithArgs(key, data, fallbackStr);
        }
        return fallbackStr;
    }
}
