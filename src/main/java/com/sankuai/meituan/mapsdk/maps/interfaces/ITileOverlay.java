package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * Tile layer on the map. clearCache drops cached tiles, reload loads all tiles again, and
 * setTileUrl changes the network tile address.
 */
public interface ITileOverlay extends IMapElement {
    /**
     * 清除瓦片图缓存
     */
    void clearCache();

    /**
     * 重新加载所有瓦片图
     */
    void reload();

    /**
     * @param tileUrl 设置新的网络图层地址
     */
    void setTileUrl(String tileUrl);

    /**
     * 删除覆盖物
     */
    @Override
    void remove();

    /**
     * 设置zIndex, zIndex用来设定瓦片的显示顺序。zIndex值大的瓦片覆盖在zIndex值小的瓦片的上面。
     *
     * @param zIndex 瓦片的显示顺序
     */
    @Override
    void setZIndex(float zIndex);

    /**
     * 获取TileOverlay的Id
     *
     * @return TileOverlay的Id
     */
    @Override
    String getId();
}
