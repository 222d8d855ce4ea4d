/*
 * Keeps one process-wide manager that creates and exposes a ConfigManager; the nested holder class
 * builds it on the first getInstance call, and class initialization keeps that thread-safe.
 */
package com.sankuai.main;

import com.sankuai.base.impl.ConfigManager;
import com.sankuai.base.iservices.IConfigManager;

public class KNBManager
{
    private IConfigManager configManager;

    private KNBManager()
    {
        configManager = new ConfigManager();
    }

    public IConfigManager getConfigManager()
    {
        return configManager;
    }

    public static KNBManager getInstance()
    {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final KNBManager instance = new KNBManager();
    }
}
