package com.sankuai.meituan.mapsdk.maps.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;
import com.sankuai.meituan.mapsdk.mapcore.report.MapReport;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

import java.util.List;

/**
 * Polyline 折线
 *
 * @see PolylineOptions
 */
public final class Polyline implements IPolyline {
    /**
     * 该折线对象的内部实现
     */
    private final IPolyline map;

    /**
     * 构造函数
     *
     * @param IPolyline 内部折线对象
     */
    public Polyline(IPolyline IPolyline) {
        // Every method forwards to this delegate; there is no null check here, so a null delegate
        // fails only on the first call.
        this.map = IPolyline;
    }

    @Override
    @Deprecated
    public int getPointSize() {
        return this.map.getPointSize();
    }

    /**
     * This returns the delegate itself, so calls made on it skip the width reports and the removal
     * log that this wrapper adds.
     */
    public IMapElement getMapElement() {
        return this.map;
    }

    /**
     * 获取折线的 ID
     *
     * @return 折线对象 id
     */
    @Override
    public String getId() {
        return this.map.getId();
    }

    /**
     * 设置折线的点
     *
     * @param latLngs 需要设置的点列表
     */
    @Override
    public void setPoints(@NonNull List<LatLng> latLngs) {
        this.map.setPoints(latLngs);
    }

    /**
     * 获取折线的点列表
     *
     * @return 当前折线的点列表
     */
    @Override
    public List<LatLng> getPoints() {
        return this.map.getPoints();
    }

    /**
     * 设置折线的宽度
     *
     * @param width 折线的宽度
     */
    @Override
    public void setWidth(float width) {
        this.map.setWidth(width);
        // The width is reported only after the delegate accepts it, so a throwing setWidth reports
        // nothing. Each call reports, even if the width is unchanged. The tag "Polyline#setWidth"
        // tells these reports apart from the ones sent by setOptions.
        MapReport.reportValue(MTMapServiceCenter.getContext(), -1, "no_key", width, "Polyline" + "#" + "setWidth");
    }

    /**
     * 设置折线的属性，并上报其宽度
     *
     * @param options 折线属性
     */
    @Override
    public void updateOptions(PolylineOptions options) {
        // Null options are still passed to the delegate first; the null check below only guards
        // the width report.
        this.map.updateOptions(options);
        if (options != null) {
            // Only the width is reported from the options, under its own tag, so width changes
            // made through updateOptions can be told apart from those made through setWidth.
            MapReport.reportValue(MTMapServiceCenter.getContext(), -1, "no_key", options.getWidth(), "Polyline#setOptions");
        }
    }

    /**
     * 获取折线的宽度
     *
     * @return 折线的宽度
     */
    @Override
    public float getWidth() {
        return this.map.getWidth();
    }

    /**
     * 设置折线的 Z 轴索引顺序
     *
     * @param zIndex 折线的 Z 轴索引顺序
     */
    @Override
    public void setZIndex(float zIndex) {
        this.map.setZIndex(zIndex);
    }

    /**
     * 获取折线的 Z 轴索引顺序
     *
     * @return 折线的 Z 轴索引顺序
     */
    @Override
    public float getZIndex() {
        return this.map.getZIndex();
    }

    /**
     * 设置折线的可见性
     *
     * @param visible 折线是否可见，<code>true</code> 可见，<code>false</code> 不可见。
     */
    @Override
    public void setVisible(boolean visible) {
        this.map.setVisible(visible);
    }

    /**
     * 获取折线的可见性
     *
     * @return 折线是否可见，<code>true</code> 可见，<code>false</code> 不可见。
     */
    @Override
    public boolean isVisible() {
        return this.map.isVisible();
    }

    /**
     * 设置折线的可点击性
     *
     * @param clickable 折线的可点击性，true 可点击，false 不可点击。
     */
    @Override
    public void setClickable(boolean clickable) {
        this.map.setClickable(clickable);
    }

    /**
     * 获取折线的可点击性
     *
     * @return 折线的可点击性，true 可点击，false 不可点击。
     */
    @Override
    public boolean isClickable() {
        return this.map.isClickable();
    }

    /**
     * 设置折线的透明度
     *
     * @param alpha 折线的透明度
     */
    @Override
    public void setAlpha(float alpha) {
        this.map.setAlpha(alpha);
    }

    /**
     * 获取折线的透明度
     *
     * @return 折线的透明度
     */
    @Override
    public float getAlpha() {
        return this.map.getAlpha();
    }

    /**
     * 设置折线为虚线显示或实线显示
     *
     * @param dotted <code>true</code> 为虚线显示, <code>false</code> 为实线显示
     */
    @Deprecated
    @Override
    public void setDotted(boolean dotted) {
        this.map.setDotted(dotted);
    }

    /**
     * 获取折线是否是虚线显示或实线显示
     *
     * @return <code>true</code> 为虚线显示, <code>false</code> 为实线显示
     */
    @Override
    public boolean isDotted() {
        return this.map.isDotted();
    }

    /**
     * 设置折线的花纹
     *
     * @param pattern 折线的花纹
     */
    @Override
    public void setPattern(PolylineOptions.PatternItem pattern) {
        this.map.setPattern(pattern);
    }

    /**
     * 获取折线的花纹
     *
     * @return 折线的花纹
     */
    @Override
    public PolylineOptions.PatternItem getPattern() {
        return this.map.getPattern();
    }

    /**
     * 设置折线是否显示为大地线
     *
     * @param geodesic true 显示为大地线，false 显示为直线
     */
    @Override
    public void setGeodesic(boolean geodesic) {
        this.map.setGeodesic(geodesic);
    }

    /**
     * 判断折线是否显示为大地线
     *
     * @return true 显示为大地线，false 显示为直线
     */
    @Override
    public boolean isGeodesic() {
        return this.map.isGeodesic();
    }

    /**
     * 设置整个折线的增量颜色集合
     *
     * @param colorList 颜色集合
     */
    @Deprecated
    @Override
    public void setColorList(List<Integer> colorList) {
        this.map.setColorList(colorList);
    }

    /**
     * 设置折线颜色
     *
     * @param color 颜色值
     */
    @Deprecated
    @Override
    public void setColor(int color) {
        this.map.setColor(color);
    }

    /**
     * 设置折线插值颜色
     *
     * @param colors 折线插值颜色值集合
     * @param points 插值颜色点集
     */
    @Deprecated
    @Override
    public void setColorsAndIndices(int[] colors, int[] points) {
        this.map.setColorsAndIndices(colors, points);
    }


    /**
     * 设置折线对应插值颜色的图片名称
     *
     * @param imageName 图片名称
     */
    @Deprecated
    @Override
    public void setImageName(String imageName) {
        this.map.setImageName(imageName);
    }

    /**
     * 设置折线对应插值颜色的颜色集合
     *
     * @param colorsList 颜色集合
     */
    @Override
    public void setColors(int[] colorsList) {
        this.map.setColors(colorsList);
    }

    /**
     * 开启时使用 {@link PolylineOptions#DEFAULT_COLORS} 作为颜色集合，关闭时清除颜色集合
     *
     * @param enabled 是否使用默认颜色集合
     */
    @Deprecated
    public void setDefaultColorsEnabled(boolean enabled) {
        // Disabling passes null rather than an empty array, which is how this wrapper clears the
        // color set; enabling passes the shared DEFAULT_COLORS constant.
        this.map.setColors(enabled ? PolylineOptions.DEFAULT_COLORS : null);
    }


    /**
     * 设置折线带纹理图标属性
     *
     * @param iconsList 带纹理的图片
     */
    @Deprecated
    @Override
    public void setIcons(List<BitmapDescriptor> iconsList) {
        this.map.setIcons(iconsList);
    }

    /**
     * 设置某个顶点
     *
     * @param index  点的索引
     * @param latlng 修改的点
     */
    @Override
    public void setPointAt(int index, LatLng latlng) {
        this.map.setPointAt(index, latlng);
    }

    /**
     * 插入折线的一个顶点
     *
     * @param index  当前位置
     * @param latlng 需要插入的点
     * @param isLink 是否需要插入到两侧的折线
     */
    @Override
    public void insertPoint(int index, LatLng latlng, boolean isLink) {
        this.map.insertPoint(index, latlng, isLink);
    }

    /**
     * 修改点位置
     *
     * @param index  当前位置
     * @param latlng latlng
     */
    @Deprecated
    @Override
    public void replacePoint(int index, LatLng latlng) {
        this.map.replacePoint(index, latlng);
    }

    /**
     * 移除折线
     */
    @Override
    public void remove() {
        // The id is read before remove() so the log line names the removed polyline without asking
        // the delegate for its id after removal.
        String id = this.map.getId();
        this.map.remove();
        // The log is written only after remove() returns; if the delegate throws, nothing is
        // logged.
        LogUtil.log("MTMap#removePolyline: polylineId: " + id);
    }

    /**
     * 获取折线的属性
     *
     * @return 折线的属性
     */
    @Deprecated
    @Override
    public PolylineOptions getOptions() {
        return this.map.getOptions();
    }

    @Override
    public PolylineOptions toPolylineOptions(Context context) {
        // Unlike getOptions, this takes a Context, which is handed to the delegate unchanged.
        return this.map.toPolylineOptions(context);
    }

    /**
     * 设置折线标签，可以通过折线标签给折线赋予附加数据
     *
     * @param obj 标签
     */
    @Override
    public void setTag(Object obj) {
        this.map.setTag(obj);
    }

    /**
     * 获取折线标签，可以通过折线标签给获取折线的附加数据
     *
     * @return 折线标签
     */
    @Override
    public Object getTag() {
        return map.getTag();
    }

    /**
     * 设置折线文字
     *
     * @param text 文字
     */
    @Override
    public void setText(PolylineOptions.Text text) {
        this.map.setText(text);
    }

    /**
     * 获取折线文字
     *
     * @return 折线文字
     */
    @Override
    public PolylineOptions.Text getText() {
        return map.getText();
    }

    /**
     * 设置折线动画
     *
     * @param animation 动画对象
     * @param latLng    新点
     */
    @Override
    public void animatePosition(Animation animation, LatLng latLng) {
        this.map.animatePosition(animation, latLng);
    }
}
