/*
 * Lists the supported languages, each paired with a language-region code such as "zh-CN", which
 * getLanguageCode returns.
 */
package com.meituan.epassport.base.i18n;

public enum LanguageType {
    // 简体中文
    SIMPLIFIED_CHINESE("zh-CN"),
    // 繁体中文
    TRADITIONAL_CHINESE("zh-TW"),
    // 英文
    ENGLISH("en-US"),
    // 日语
    JAPANESE("ja-JP"),
    // 韩语
    KOREAN("ko-KR"),
    // 泰语
    THAI("th-TH");

    private final String languageCode;

    LanguageType(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
