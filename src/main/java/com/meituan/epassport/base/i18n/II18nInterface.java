/*
 * Contract for looking up translated text by key, with a caller-supplied default and optional
 * named arguments.
 */
package com.meituan.epassport.base.i18n;

import java.util.Map;

// 国际化接口
public interface II18nInterface {
    String translate(String translateKey, String defaultValue);

    String translateWithArgs(String translateKey, Map<String, Object> params, String defaultValue);
}
