package com.sankuai.saas.foundation.common.annotation;

/**
 * 标示当前Method是多进程安全的
 */
public @interface ProcessSafe {
}
