package com.meituan.msi;

/**
 * The containers' remote (Horn) switches, one instance for the process. A container hands it out
 * through IContainerDynamicConfig.
 */
public class ContainerHornConfig {
    public static final ContainerHornConfig instance = new ContainerHornConfig();

    private ContainerHornConfig() {
    }
}
