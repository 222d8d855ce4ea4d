/*
 * Runtime method annotation with no default value, so each use must state true or false;
 * ServiceMethodParser.shouldSign treats methods without it as signed.
 */
package com.meituan.banma.matrix.wifi.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 签名
 * 未加注解时默认需要签名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Signature {
    boolean value();
}
