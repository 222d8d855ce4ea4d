/*
 * Holds one resource's identity, file and store state as a value. The five-argument constructor
 * fixes business, name, version, path and size, and the Builder fills the other fields by writing
 * them directly after construction. A resource built from a delivery-service listing has no local
 * path and so a size of 0, while one built after a download has its path and the size read from
 * that file at build time. Apart from the Builder, nothing changes a resource once it is made.
 */
package com.meituan.met.mercury.load.core;

import java.io.File;

/**
 * One delivered resource of a business: its name, version, checksum, tags, where it came from,
 * where the file lies on this device and how large it is, and its state in the resource store
 * (mode, whether it is the newest version, whether it is deleted).
 */
public class DDResource {
    private final String business;
    private final String name;
    private final String version;
    private final String localPath;
    private final long fileSize;
    /**
     * Starts as "" so a resource made by the constructor alone never reports a null checksum.
     */
    private String md5 = "";
    private String tags;
    private String url;
    private int mode;
    /**
     * Kept as an int flag; a finished download sets it to 1.
     */
    private int isNewest;
    private int deleteState;
    private boolean fromNet;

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

    public String getMd5() {
        return md5;
    }

    public String getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }

    public int getMode() {
        return mode;
    }

    public int getIsNewest() {
        return isNewest;
    }

    public int getDeleteState() {
        return deleteState;
    }

    /**
     * Whether this copy was just taken from the delivery service rather than from this device.
     */
    public boolean isFromNet() {
        return fromNet;
    }

    @Override
    public String toString() {
        // Leaves out md5, tags, url and the state flags, so two resources that differ only in
        // those print the same text.
        return "DDResource{" + business + "/" + name + "@" + version + ", " + localPath + "}";
    }

    /**
     * Builds a resource from its stored columns; its size is its file's.
     */
    public static class Builder {
        private String business;
        private String name;
        private String version;
        private String md5;
        private String tags;
        private String url;
        private String localPath;
        private int mode;
        private int isNewest;
        private int deleteState;
        private boolean fromNet;

        public Builder business(String business) {
            this.business = business;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder tags(String tags) {
            this.tags = tags;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder localPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder isNewest(int isNewest) {
            this.isNewest = isNewest;
            return this;
        }

        public Builder deleteState(int deleteState) {
            this.deleteState = deleteState;
            return this;
        }

        public Builder fromNet(boolean fromNet) {
            this.fromNet = fromNet;
            return this;
        }

        public DDResource build() {
            // The size is read from disk when build runs: File.length gives 0 for a missing file,
            // so a resource built before its file is written reports 0 and keeps that value.
            DDResource resource = new DDResource(business, name, version, localPath,
                    localPath == null ? 0 : new File(localPath).length());
            // Copies every Builder field, null included, so an md5 never set on the Builder
            // replaces the constructor's "" with null.
            resource.md5 = md5;
            resource.tags = tags;
            resource.url = url;
            resource.mode = mode;
            resource.isNewest = isNewest;
            resource.deleteState = deleteState;
            resource.fromNet = fromNet;
            return resource;
        }
    }
}
