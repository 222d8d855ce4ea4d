package com.dianping.shield.framework;

/**
 * How one module of a Shield page is registered: by its agent class, or by the path its agent is
 * loaded from.
 */
public class ShieldConfigInfo {

    public Class<?> agentClass;
    public String agentPath;
}
