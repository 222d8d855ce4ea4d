package com.sankuai.saas.foundation.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标示当前Class是线程安全的
 * 注意！！！，这里的线程安全针对的是多个线程对于同一对象的操作。
 * 不要将此注释和单例混淆在一起，单例控制的是多线程创建对象时仅创建一个。
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ThreadSafe {
}
