package com.meituan.sankuai.navisdk.api.inside.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.GsonUtil;

import java.util.List;

/**
 * 导航启动参数类
 * <p>
 * 用于配置和启动导航引擎的各种参数，包括起点、终点、途经点、导航模式、
 * 路线策略等。此类实现了 Parcelable 接口。
 */
@Keep
public class StartNaviParams implements Parcelable {
    // 定义导航来源常量：demo
    public final static String FROM_DEMO = "demo";
    // 定义导航来源常量：map_app
    public final static String FROM_MAP_APP = "map_app";
    // 定义导航来源常量：downgrade
    public final static String FROM_DOWNGRADE = "downgrade";
    // 导航起始参数的Key
    public final static String KEY_START_NAVI_PARAMS = "START_NAVI_PARAMS";

    /**
     * 导航来源为自定义视图
     */
    public final static String NAVI_SOURCE_CUSTOM_VIEW = "custom_view";
    /**
     * 地图导航
     */
    public final static String NAVI_SOURCE_MAP = "map";
    /**
     * 骑行导航
     */
    public final static String NAVI_SOURCE_BIKE = "bike";

    /**
     * 其它/未知场景时的兜底来源
     */
    public final static String NAVI_SOURCE_OTHER = "other";

    // 导航类型
    private int naviType = 1;
    // 导航引擎模式
    private NaviRouteMode engineMode = NaviRouteMode.Driving;
    // 导航策略
    private int strategy = 0;
    // 是否启动定位服务
    private boolean isStartLocationService = true;
    // 是否选择路线进行导航
    private boolean isSelectRouteToNavi;
    // 导航来源标识
    private String naviSource = NAVI_SOURCE_OTHER;
    // 导航来源
    private String from;

    // 途经点列表
    private List<NaviRouteNode> wayPoints;
    // 终点
    private NaviRouteNode endPoint;
    // 起点
    private NaviRouteNode startPoint;

    // 导航路线 ID
    private String routeId;
    // 扩展路线 ID
    private String extendRouteId;

    /**
     * 默认构造函数
     */
    public StartNaviParams() {

    }

    /**
     * 将对象写入 Parcel
     *
     * @param dest  目标 Parcel
     * @param flags 写入标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly. A new
        // field needs to go in the same position in both. isSelectRouteToNavi, routeId and
        // extendRouteId are written just before naviSource.
        dest.writeInt(this.naviType);
        dest.writeInt(this.strategy);
        dest.writeString(this.from);
        // The mode is written as an index. The reader maps -1 back to a null mode.
        dest.writeInt(NaviRouteMode.getIndex(engineMode));
        // The boolean is stored as a single byte, 1 or 0. The reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isStartLocationService ? (byte) 1 : (byte) 0);
        // A null list is written as a -1 length. createTypedArrayList reads that back as null, not
        // as an empty list.
        dest.writeTypedList(this.wayPoints);
        // writeParcelable records the class name with the object. Null points come back as null.
        dest.writeParcelable(this.endPoint, flags);
        dest.writeParcelable(this.startPoint, flags);
        dest.writeByte(this.isSelectRouteToNavi ? (byte) 1 : (byte) 0);
        dest.writeString(this.routeId);
        dest.writeString(this.extendRouteId);
        dest.writeString(this.naviSource);
    }

    /**
     * 从 Parcel 构造对象
     *
     * @param in 源 Parcel
     */
    protected StartNaviParams(Parcel in) {
        // Reads must follow the exact order of writeToParcel. A mismatch shifts every later field.
        this.naviType = in.readInt();
        this.strategy = in.readInt();
        this.from = in.readString();
        int tmpEngineMode = in.readInt();
        // Any value other than -1 is resolved through NaviRouteMode.getFromIndex.
        this.engineMode = tmpEngineMode == -1 ? null : NaviRouteMode.getFromIndex(tmpEngineMode);
        this.isStartLocationService = in.readByte() != 0;
        this.wayPoints = in.createTypedArrayList(NaviRouteNode.CREATOR);
        // NaviRouteNode's class loader is passed so that the stored class name can be resolved
        // when the object is rebuilt.
        this.endPoint = in.readParcelable(NaviRouteNode.class.getClassLoader());
        this.startPoint = in.readParcelable(NaviRouteNode.class.getClassLoader());
        this.isSelectRouteToNavi = in.readByte() != 0;
        this.routeId = in.readString();
        this.extendRouteId = in.readString();
        this.naviSource = in.readString();
    }

    /**
     * 从 Gson 字符串转换为对象
     *
     * @param str Gson 字符串
     * @return StartNaviParams 对象
     */
    public static StartNaviParams formGsonString(String str) {
        return GsonUtil.fromJson(str, StartNaviParams.class);
    }

    /**
     * Parcelable 创建器
     */
    public static final Parcelable.Creator<StartNaviParams> CREATOR = new Parcelable.Creator<StartNaviParams>() {
        @Override
        public StartNaviParams createFromParcel(Parcel source) {
            return new StartNaviParams(source);
        }

        @Override
        public StartNaviParams[] newArray(int size) {
            return new StartNaviParams[size];
        }
    };

    /**
     * 获取内容描述
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * 获取终点坐标点
     *
     * @return 终点坐标点
     */
    public NaviRouteNode getEndPoint() {
        return endPoint;
    }

    /**
     * 获取导航引擎模式
     *
     * @return 导航引擎模式
     */
    public NaviRouteMode getEngineMode() {
        return engineMode;
    }

    /**
     * 获取扩展路线 ID
     *
     * @return 扩展路线 ID
     */
    public String getExtendRouteId() {
        return extendRouteId;
    }

    /**
     * 获取导航来源
     *
     * @return 导航来源
     */
    public String getFrom() {
        return from;
    }

    /**
     * 获取导航来源标识
     *
     * @return 导航来源标识
     */
    public String getNaviSource() {
        return naviSource;
    }

    /**
     * 获取导航类型
     *
     * @return 导航类型
     */
    public int getNaviType() {
        return naviType;
    }

    /**
     * 获取路线 ID
     *
     * @return 路线 ID
     */
    public String getRouteId() {
        return routeId;
    }

    /**
     * 获取起点坐标点
     *
     * @return 起点坐标点
     */
    public NaviRouteNode getStartPoint() {
        return startPoint;
    }

    /**
     * 获取导航策略
     *
     * @return 导航策略
     */
    public int getStrategy() {
        return strategy;
    }

    /**
     * 获取途经点列表
     *
     * @return 途经点列表
     */
    public List<NaviRouteNode> getWayPoints() {
        return wayPoints;
    }

    /**
     * 检查是否选择路线进行导航
     *
     * @return 是否选择路线进行导航
     */
    public boolean isSelectRouteToNavi() {
        return isSelectRouteToNavi;
    }

    /**
     * 检查是否启动定位服务
     *
     * @return 是否启动定位服务
     */
    public boolean isStartLocationService() {
        return isStartLocationService;
    }

    /**
     * 设置终点坐标点
     *
     * @param endPoint 终点坐标点
     */
    public void setEndPoint(NaviRouteNode endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * 设置导航引擎模式
     *
     * @param engineMode 导航引擎模式
     */
    public void setEngineMode(NaviRouteMode engineMode) {
        this.engineMode = engineMode;
    }

    /**
     * 设置扩展路线 ID
     *
     * @param extendRouteId 扩展路线 ID
     */
    public void setExtendRouteId(String extendRouteId) {
        this.extendRouteId = extendRouteId;
    }

    /**
     * 设置导航来源
     *
     * @param from 导航来源
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Replaces the NAVI_SOURCE_OTHER default. This is the last value written to and read from the
     * parcel.
     */
    public void setNaviSource(String naviSource) {
        this.naviSource = naviSource;
    }

    /**
     * 设置导航类型
     *
     * @param naviType 导航类型
     */
    public void setNaviType(int naviType) {
        this.naviType = naviType;
    }

    /**
     * 设置路线 ID
     *
     * @param routeId 路线 ID
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * 设置是否选择路线进行导航
     *
     * @param selectRouteToNavi 是否选择路线进行导航
     */
    public void setSelectRouteToNavi(boolean selectRouteToNavi) {
        isSelectRouteToNavi = selectRouteToNavi;
    }

    /**
     * 设置是否启动定位服务
     *
     * @param startLocationService 是否启动定位服务
     */
    public void setStartLocationService(boolean startLocationService) {
        isStartLocationService = startLocationService;
    }

    /**
     * 设置起点坐标点
     *
     * @param startPoint 起点坐标点
     */
    public void setStartPoint(NaviRouteNode startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * 设置导航策略
     *
     * @param strategy 导航策略
     */
    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    /**
     * 设置途经点列表
     *
     * @param wayPoints 途经点列表
     */
    public void setWayPoints(List<NaviRouteNode> wayPoints) {
        this.wayPoints = wayPoints;
    }

    /**
     * 转换为 Gson 字符串
     *
     * @return Gson 字符串
     */
    public String toGsonString() {
        return GsonUtil.toJson(this);
    }

}
