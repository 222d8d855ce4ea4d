package com.meituan.met.mercury.load.core;

/**
 * One delivered resource of a business: its name, version, where the file lies on this device
 * and how large it is.
 */
public class DDResource {
    private final String business;
    private final String name;
    private final String version;
    private final String localPath;
    private final long fileSize;

    public DDResource(String business, String name, String version, String localPath, long fileSize) {
        this.business = business;
        this.name = name;
        this.version = version;
        this.localPath = localPath;
        this.fileSize = fileSize;
    }

    public String getBusiness() {
        return business;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Whether this copy was just taken from the delivery service; this build has none, so every
     * resource comes from this device.
     */
    public boolean isFromNet() {
        return false;
    }

    @Override
    public String toString() {
        return "DDResource{" + business + "/" + name + "@" + version + ", " + localPath + "}";
    }
}
