package com.sankuai.saas.framework.route.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only retention: the annotation does not reach class files; only the int constants are
 * used.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MatchType {
    /**
     * model 路由, 字符串匹配
     */
    int PATTERN = 1;

    /**
     * schema 路由, uri 匹配
     */
    int URI = 2;
}
