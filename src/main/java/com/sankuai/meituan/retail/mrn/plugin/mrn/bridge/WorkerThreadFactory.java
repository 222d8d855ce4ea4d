/*
 * Names each thread it creates from a prefix and a running counter, so the module's pool threads
 * appear as IMSDKModule-0, IMSDKModule-1 and so on.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.bridge;

import java.util.concurrent.ThreadFactory;

public class WorkerThreadFactory implements ThreadFactory {
    private String namePrefix;
    private int threadNumber;

    public WorkerThreadFactory(String namePrefix) {
        threadNumber = 0;
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Post-increment gives the first thread the number 0.
        return new Thread(r, namePrefix + "-" + threadNumber++);
    }
}
