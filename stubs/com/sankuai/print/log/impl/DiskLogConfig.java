// Stand-in for the print library's disk log settings (its disk log is not here; logs go to Android's log).
package com.sankuai.print.log.impl;

public class DiskLogConfig {

    private DiskLogConfig() {
    }

    public static class Builder {
        public DiskLogConfig build() {
            return new DiskLogConfig();
        }
    }
}
