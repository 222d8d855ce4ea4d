// Stand-in for the logging SDK's per-type space limit: total size, size of one file, loop sharding on or off.
package com.dianping.networklog.config;

public class LoganTypeConfig {
    private final int type;
    private final long size;
    private final long singleFileSize;
    private final boolean loopShardingEnabled;

    public LoganTypeConfig(int type, long size, long singleFileSize, boolean loopShardingEnabled) {
        this.type = type;
        this.size = size;
        this.singleFileSize = singleFileSize;
        this.loopShardingEnabled = loopShardingEnabled;
    }

    public int getType() {
        return type;
    }

    public long getSpaceSize() {
        return size;
    }

    public long getFileSize() {
        return singleFileSize;
    }

    public boolean isShard() {
        return loopShardingEnabled;
    }
}
