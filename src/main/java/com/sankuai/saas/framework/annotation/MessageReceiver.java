package com.sankuai.saas.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 消息接收者注解
 */
@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface MessageReceiver {
}
