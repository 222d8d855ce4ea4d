package com.soldedor.ad.resource.model;

import java.io.Serializable;
import java.util.List;

/**
 * The offline ad resources' meta.json: the current package version (name) and each version kept on
 * disk, with its views and Picasso templates. Serializable, as the update intent carries it.
 */
public class MidasMetaInfo implements Serializable {
    private String name;
    private List<VersionInfo> versions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VersionInfo> getVersions() {
        return versions;
    }

    /**
     * One package version: its directory (name), its zip file (version), whether it is marked for
     * removal (enabled), its sizes, views, view types and Picasso templates.
     */
    public static class VersionInfo implements Serializable {
        private String name;
        private String version;
        private boolean enabled;
        private String sizes;
        private List<ViewInfo> views;
        private List<PicassoInfo> picassoInfos;
        private List<Integer> types;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setSizes(String sizes) {
            this.sizes = sizes;
        }

        public List<ViewInfo> getViews() {
            return views;
        }

        public void setViews(List<ViewInfo> views) {
            this.views = views;
        }

        public List<Integer> getTypes() {
            return types;
        }

        public List<PicassoInfo> getPicassoInfos() {
            return picassoInfos;
        }

        public void setPicassoInfos(List<PicassoInfo> picassoInfos) {
            this.picassoInfos = picassoInfos;
        }

        /**
         * A view of the package: its id (key) and type (value).
         */
        public static class ViewInfo implements Serializable {
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * A Picasso template of the package: its name (key) and file path in the version's
         * directory (value).
         */
        public static class PicassoInfo implements Serializable {
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
