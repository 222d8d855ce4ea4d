package com.meituan.mtwebkit.internal.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a task field as a task this one depends on: the stream fills it with its one task of that
 * type, shared by every task of the stream that depends on it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Depend {
}
