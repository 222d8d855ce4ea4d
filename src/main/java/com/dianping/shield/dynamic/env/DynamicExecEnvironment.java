package com.dianping.shield.dynamic.env;

/**
 * The execution environment an environment creator builds for a dynamic page or module.
 */
public interface DynamicExecEnvironment {
}
