package com.sankuai.xm.im;

/**
 * The default configs of the SDK's modules, by module, that the IM client's init parameters
 * carry.
 */
public class ModuleConfig {

    public enum Module {
    }

    public static class Config {
    }
}
