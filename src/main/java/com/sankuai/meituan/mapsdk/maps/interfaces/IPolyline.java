package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

import java.util.List;

/**
 * 折线覆盖物
 */
public interface IPolyline extends IMapElement {
    /**
     * 设置是否可点击
     *
     * @param clickable 是否可点击
     */
    void setClickable(boolean clickable);

    /**
     * 是否可点击
     *
     * @return 是否可点击
     */
    boolean isClickable();

    /**
     * 是否画大地线 即测地线
     *
     * @param isGeodesic 画Polyline时是否使用大地线
     */
    void setGeodesic(boolean isGeodesic);

    /**
     * 是否画大地线 即测地线
     *
     * @return 是否画大地线
     */
    boolean isGeodesic();

    /**
     * 设置Polyline的纹理样式
     *
     * @param patternItem Polyline的样式，具体值可参考{@link PolylineOptions.PatternItem}
     */
    void setPattern(PolylineOptions.PatternItem patternItem);

    /**
     * 返回Polyline的纹理样式
     *
     * @return Polyline的样式，具体值可参考{@link PolylineOptions.PatternItem}
     */
    PolylineOptions.PatternItem getPattern();

    /**
     * 获取经纬度组合
     *
     * @return 经纬度组合
     */
    List<LatLng> getPoints();

    /**
     * 设置绘制线段的颜色，格式为AARRGGBB
     *
     * @param interPolateColors 绘制线段的颜色，格式为AARRGGBB
     */
    void setColors(int[] interPolateColors);

    /**
     * 设置分段颜色及其对应的起始序号
     *
     * @param colors  颜色数组，格式为AARRGGBB
     * @param indexes 颜色对应的起始序号数组
     */
    @Deprecated
    void setColorsAndIndices(int[] colors, int[] indexes);

    /**
     * 设置坐标点数组
     *
     * @param points polyline的坐标点数组
     */
    void setPoints(@NonNull List<LatLng> points);

    /**
     * 设置polyline的宽度
     *
     * @param width polyline的宽度，单位像素
     */
    void setWidth(float width);

    /**
     * 获取polyline的宽度
     *
     * @return polyline的宽度,float类型
     */
    float getWidth();

    /**
     * 返回polyline的options对象
     *
     * @return polyline的options对象
     */
    @Deprecated
    PolylineOptions getOptions();

    /***
     * 设置polyline的透明度
     * @param alpha 透明度，0.0为完全透明，1.0为完全不透明
     */
    void setAlpha(float alpha);

    /**
     * 获取polyline的透明度
     *
     * @return polyline透明度
     */
    float getAlpha();

    /**
     * 设置polyline指定序号的点
     *
     * @param index 折线节点的序号
     * @param point 新的点
     */
    void setPointAt(int index, LatLng point);

    /**
     * Deprecated. Sets an image for this polyline by its string name. The interface does not say
     * how the name is resolved.
     */
    @Deprecated
    void setImageName(String imageName);

    /**
     * 获取polyline的点数量
     *
     * @return Polyline的点数量
     */
    @Deprecated
    int getPointSize();

    /**
     * Returns the text attached to this polyline with setText, as a PolylineOptions.Text.
     */
    PolylineOptions.Text getText();

    /**
     * 替换线段上的点
     *
     * @param index 需要替换的点在整个线段点集合的序号，从0开始
     * @param point 要更换的新的点
     */
    @Deprecated
    void replacePoint(int index, LatLng point);

    /**
     * 设置折线的纹理图标
     *
     * @param icons 纹理图标列表
     */
    @Deprecated
    void setIcons(List<BitmapDescriptor> icons);

    /**
     * 是否绘制成虚线
     *
     * @param dotted 是否绘制成虚线
     */
    @Deprecated
    void setDotted(boolean dotted);

    /**
     * 是否绘制成虚线
     *
     * @return 是否绘制成虚线
     */
    boolean isDotted();

    /**
     * 获取折线关联的对象
     *
     * @return 折线关联的对象
     */
    Object getTag();

    /**
     * 将折线与一个对象关联
     *
     * @param tag 折线关联的对象
     */
    void setTag(Object tag);

    /**
     * 设置点动画
     *
     * @param animation 动画
     * @param position  点的位置
     */
    void animatePosition(final Animation animation, LatLng position);

    /**
     * 将polyline对象转换为polylineOptions对象
     *
     * @param context 上下文
     */
    @Deprecated
    PolylineOptions toPolylineOptions(Context context);

    /**
     * 用传入的Polyline配置属性更新当前PolylineOption的属性
     *
     * @param polylineOption 折线配置项
     */
    void updateOptions(PolylineOptions polylineOption);

    /**
     * 将该Polyline缀上文本
     *
     * @param polylineText 标注物文本格式
     */
    void setText(PolylineOptions.Text polylineText);

    /**
     * 在指定序号处插入点
     *
     * @param index     插入位置的序号
     * @param latLng    插入的点
     * @param isReplace 是否替换
     */
    void insertPoint(int index, LatLng latLng, boolean isReplace);

    /**
     * 设置polyline每段的颜色
     *
     * @param colors 颜色值数组
     */
    @Deprecated
    void setColorList(List<Integer> colors);

    /**
     * 废弃接口
     *
     * @param color 颜色值
     */
    @Deprecated
    void setColor(int color);
}
