/*
 * Holds two path strings, a main style path and an extra style path, set in the constructor and
 * replaceable later through setters; toString prints both with single quotes around each.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * 自定义地图style路径的配置参数
 */
public class CustomMapStyleOptions {
    /**
     * 样式数据路径
     */
    private String stylePath;
    /**
     * extra样式数据路径
     */
    private String styleExtraPath;

    /**
     * Either argument may be null; the values are stored as given with no check, and toString then
     * prints 'null' inside the quotes.
     */
    public CustomMapStyleOptions(String stylePath, String styleExtraPath) {
        this.stylePath = stylePath;
        this.styleExtraPath = styleExtraPath;
    }

    /**
     * 获得extra样式数据路径
     *
     * @return extra样式数据路径
     */
    public String getStyleExtraPath() {
        return styleExtraPath;
    }

    /**
     * 获得样式数据路径
     *
     * @return 样式数据路径
     */
    public String getStylePath() {
        return stylePath;
    }

    /**
     * 设置extra样式数据路径
     *
     * @param styleExtraPath extra样式数据路径
     */
    public void setStyleExtraPath(String styleExtraPath) {
        // Setters here return void, unlike the chained options classes, so calls cannot be
        // chained.
        this.styleExtraPath = styleExtraPath;
    }

    /**
     * 设置样式数据路径
     *
     * @param stylePath 样式数据路径
     */
    public void setStylePath(String stylePath) {
        this.stylePath = stylePath;
    }


    /**
     * 获取该对象的文本表述
     *
     * @return 变量的String表述。
     */
    @Override
    public String toString() {
        return "CustomMapStyleOptions{" +
                "stylePath='" + stylePath + '\'' +
                ", styleExtraPath='" + styleExtraPath + '\'' +
                '}';
    }

}
