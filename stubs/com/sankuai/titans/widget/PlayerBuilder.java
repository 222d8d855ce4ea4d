// Stand-in for the web container's media player request: the images to show, from which one, and how.
package com.sankuai.titans.widget;

import java.util.List;

public class PlayerBuilder {
    List<String> assets;
    String accessToken;
    int firstAssetIndex;
    boolean showIndicate;
    boolean showDownload;

    public PlayerBuilder assets(List<String> assets) {
        this.assets = assets;
        return this;
    }

    public PlayerBuilder accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public PlayerBuilder firstAssetIndex(int firstAssetIndex) {
        this.firstAssetIndex = firstAssetIndex;
        return this;
    }

    public PlayerBuilder showIndicate(boolean showIndicate) {
        this.showIndicate = showIndicate;
        return this;
    }

    public PlayerBuilder showDownload(boolean showDownload) {
        this.showDownload = showDownload;
        return this;
    }
}
