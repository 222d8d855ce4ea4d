// Stand-in for the peripheral SDK's nullness annotations: marks a value that is never null.
package com.sankuai.peripheral.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NotNull {
}
