/*
 * Field marker kept only in source, so it is absent from compiled classes and invisible at
 * runtime.
 */
package com.dianping.shield.dynamic.model

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD)
annotation class DynamicId
