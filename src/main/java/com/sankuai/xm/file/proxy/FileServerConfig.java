/*
 * Holds the file server's endpoint paths as string constants and builds two full URLs by putting
 * the current host from HostManager in front of a fixed pan prefix and a caller's business path.
 * Nothing is cached: each build call reads the host again.
 */
package com.sankuai.xm.file.proxy;

import com.sankuai.xm.network.setting.HostManager;

public class FileServerConfig {
    /**
     * These first five paths carry no "/7" prefix, unlike the paths listed after rootPath.
     */
    public final static String fileUploadPath = "/file/upload.json";
    public final static String fileDownloadPath = "/file/download.json";
    public final static String panBasePath = "/pan/base";
    public final static String panUploadPath = "/pan/ul";
    public final static String xsFileApiBase = "/xs/file/v1";

    /**
     * Each "/7/..." path below spells this prefix out in full, so changing rootPath alone does not
     * move them.
     */
    public final static String rootPath = "/7";

    public final static String imFilesCopyPath = "/7/im/files/copy.json";
    public final static String imFilesTransferPath = "/7/im/files/transfer.json";
    public final static String linkTransferPath = "/7/link/transfer.json";
    public final static String swiftDownloadTempUrlPath = "/7/swift/download_tempurl.json";
    public final static String linkDownloadTempUrlPath = "/7/link/download_tempurl.json";
    public final static String linkPathInfoPath = "/7/link/path_info.json";
    public final static String storagePathInfoPath = "/7/storage/path_info.json";
    public final static String imImageCreatePath = "/7/im/image/create.json";
    public final static String imFileCreatePath = "/7/im/file/create.json";
    public final static String imAudioCreatePath = "/7/im/audio/create.json";
    public final static String imTextCreatePath = "/7/im/text/create.json";
    public final static String imMinivideoCreatePath = "/7/im/minivideo/create.json";
    public final static String imMultiFileCreatePath = "/7/im/multi/file/create.json";
    public final static String imMultiMinivideoCreatePath = "/7/im/multi/minivideo/create.json";
    public final static String imMultiTextCreatePath = "/7/im/multi/text/create.json";
    public final static String partUploadPath = "/7/ul/part/upload.json";
    public final static String partAdditionUploadPath = "/7/ul/part/addition-upload.json";
    public final static String appsOpenFileCreatePath = "/7/apps/open/file/create.json";
    public final static String appsOpenImageCreatePath = "/7/apps/open/image/create.json";
    public final static String appsOpenMultiImageCreatePath = "/7/apps/open/multi/image/create.json";
    public final static String appsOpenMultiFileCreatePath = "/7/apps/open/multi/file/create.json";
    public final static String storageCreatePath = "/7/storage/create.json";
    public final static String storageMultiCreatePath = "/7/storage/multi/create.json";
    public final static String multiUploadInitPath = "/7/ul/multi/init.json";


    /**
     * No separator is added between parts, so bizPath should start with "/": for bizPath "/list"
     * the result is host + "/pan/base/list". Because the host is fetched on every call, a host
     * change made through HostManager shows up in the next URL built.
     */
    public static String buildPanBaseUrl(String bizPath) {
        return HostManager.getInstance().getHostSetting().getHost(false) + panBasePath + bizPath;
    }

    /**
     * Builds the URL the same way as buildPanBaseUrl, with the upload prefix: bizPath "/a" gives
     * host + "/pan/ul/a".
     */
    public static String buildPanUploadUrl(String bizPath) {
        return HostManager.getInstance().getHostSetting().getHost(false) + panUploadPath + bizPath;
    }
}
