// Stand-in for the fast JSON library's marker of a converter class, naming the type it converts.
package com.meituan.android.turbo.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonTool {
    String value();
}
