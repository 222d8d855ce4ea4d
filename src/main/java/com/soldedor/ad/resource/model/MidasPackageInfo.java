package com.soldedor.ad.resource.model;

import java.util.List;

/**
 * The server's description of the newest resource package: its version, download path, checksum
 * (url), sizes, views and Picasso templates.
 */
public class MidasPackageInfo {
    private String version;
    private String path;
    private String url;
    private String sizes;
    private List<ViewInfoPKG> viewInfos;
    private List<PicassoInfoPKG> picassoInfos;

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getSizes() {
        return sizes;
    }

    public List<ViewInfoPKG> getViewInfos() {
        return viewInfos;
    }

    public List<PicassoInfoPKG> getPicassoInfos() {
        return picassoInfos;
    }

    /**
     * A view of the package as the server sends it.
     */
    public static class ViewInfoPKG {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A Picasso template of the package as the server sends it.
     */
    public static class PicassoInfoPKG {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
