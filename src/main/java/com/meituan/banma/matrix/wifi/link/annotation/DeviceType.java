/*
 * Method annotation naming an IotType, readable at runtime; the value has no default, so every use
 * must supply one.
 */
package com.meituan.banma.matrix.wifi.link.annotation;

import com.meituan.banma.matrix.wifi.link.IotType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DeviceType {
    IotType value();
}
