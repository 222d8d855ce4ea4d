package com.dianping.shield.dynamic.model

import kotlin.reflect.KClass

/**
 * Annotation for marking info class.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class DynamicInfo(val value: KClass<*>)
