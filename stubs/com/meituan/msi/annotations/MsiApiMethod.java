// Stand-in for the API bridge's method annotation: names an API method and its request/response types.
package com.meituan.msi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MsiApiMethod {
    String name() default "";

    String scope() default "default";

    String version() default "";

    Class<?> request() default Void.class;

    Class<?> response() default Void.class;

    boolean onUiThread() default false;

    boolean onSerializedThread() default false;

    boolean isCallback() default false;
}
