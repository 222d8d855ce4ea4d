/*
 * Runtime-visible annotation for types that carries a handler name and signature, both readable
 * through reflection.
 */
package com.sankuai.saas.foundation.knb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsHandler {
    String name();

    String signature();
}
