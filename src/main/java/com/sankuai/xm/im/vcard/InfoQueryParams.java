package com.sankuai.xm.im.vcard;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 封装查询参数
 */

public class InfoQueryParams {
    private int scene;
    private List<Long> ids = new ArrayList<>();
    private String source;
    // 限制最大返回的id
    private int limit;
    private long timestamp;
    private short subType;
    // 其他字段
    private String extra;

    /**
     * 构造方法
     *
     * @param id        目标id
     * @param scene     场景
     * @param subType   获取的数据类型
     * @param source    来源方
     * @param limit     限制最大返回的id
     * @param timestamp 时间戳
     * @return 创建的参数对象
     */
    public static InfoQueryParams of(long id, int scene, short subType, String source, int limit, long timestamp) {
        // The id list starts with exactly this one id; merge() may append more later.
        InfoQueryParams params = new InfoQueryParams();
        params.ids.add(id);
        params.scene = scene;
        params.subType = subType;
        params.source = source;
        params.limit = limit;
        params.timestamp = timestamp;
        return params;
    }

    /**
     * 构造方法
     *
     * @param ids       目标id列表
     * @param scene     场景
     * @param subType   获取的数据类型
     * @param timestamp 时间戳
     * @return 创建的参数对象
     */
    public static InfoQueryParams ofList(@NonNull List<Long> ids, int scene, short subType, long timestamp) {
        // source stays null and limit stays 0. A null ids list throws on addAll.
        InfoQueryParams params = new InfoQueryParams();
        params.ids.addAll(ids);
        params.scene = scene;
        params.subType = subType;
        params.timestamp = timestamp;
        return params;
    }

    /**
     * 合并过滤器
     *
     * @param params 需要合并的过滤器
     * @return 当前对象，id列表被追加，其余字段取自params
     */
    public InfoQueryParams merge(InfoQueryParams params) {
        // Mutates and returns this object. Ids are appended with duplicates kept, and every other
        // field is overwritten by params, even when its value there is null or 0.
        this.ids.addAll(params.ids);
        this.scene = params.scene;
        this.subType = params.subType;
        this.source = params.source;
        this.limit = params.limit;
        this.timestamp = params.timestamp;
        this.extra = params.extra;
        return this;
    }

    /**
     * @param id          目标id
     * @param scene       场景
     * @param subType     获取的数据类型
     * @return 创建的参数对象
     */
    public static InfoQueryParams ofSingle(long id, int scene, short subType) {
        // source is null, and limit and timestamp are 0.
        return of(id, scene, subType, null, 0, 0);
    }

    /**
     *
     * @param id          目标id
     * @param scene       场景
     * @param subType     获取的数据类型
     * @param source      来源方
     * @param limit       限制最大返回的id
     * @return 创建的参数对象
     */
    public static InfoQueryParams ofWithSource(long id, int scene, short subType, String source, int limit) {
        return of(id, scene, subType, source, limit, 0);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public short getSubType() {
        return subType;
    }

    public long getFirstId() {
        // Returns 0 when the id list is empty.
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    public List<Long> getIds() {
        // Returns the live list, so changes made by the caller alter this query.
        return ids;
    }

    public String getSource() {
        return source;
    }

    public int getLimit() {
        return limit;
    }

    public String getExtra() {
        return extra;
    }

    public int getScene() {
        return scene;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }
}
