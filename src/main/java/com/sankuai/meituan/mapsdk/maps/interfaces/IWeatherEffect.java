package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * Controls the map's weather layer: type, level, intensity, opacity and auto-update.
 * disableWeather turns the layer's display off.
 */
public interface IWeatherEffect {

    /**
     * 设置天气是否自动更新
     *
     * @param autoUpdate 是否自动更新
     */
    void setWeatherAutoUpdate(boolean autoUpdate);

    /**
     * 设置天气级别
     *
     * @param level 级别
     */
    void setLevel(int level);

    /**
     * 设置天气图层透明度
     *
     * @param opacity 透明度
     */
    void setOpacity(float opacity);

    /**
     * 关闭天气图层显示
     */
    void disableWeather();

    /**
     * 设置天气效果强度
     *
     * @param intensity 强度
     */
    void setWeatherIntensity(float intensity);

    /**
     * 设置天气类型
     *
     * @param type 天气类型
     */
    void setWeatherType(int type);
}
