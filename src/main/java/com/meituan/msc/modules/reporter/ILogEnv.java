/*
 * Exposes a single debug-or-not query that logging can branch on.
 */
package com.meituan.msc.modules.reporter;

/**
 * 判断是否为debug环境，以决定日志输出方式
 */
public interface ILogEnv {
    boolean isDebug();
}
