package com.sankuai.erp.core.annotation;

import com.sankuai.erp.core.utils.KeepThis;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注明会被外部调用的代码
 *
 */
@KeepThis
@Target(value = {ElementType.FIELD,
        ElementType.METHOD,
        ElementType.TYPE,
        ElementType.CONSTRUCTOR})
@Retention(value = RetentionPolicy.CLASS)
public @interface CallFromOutside {
}
