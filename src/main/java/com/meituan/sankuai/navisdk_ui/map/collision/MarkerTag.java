package com.meituan.sankuai.navisdk_ui.map.collision;

public class MarkerTag {
    //type用于区别marker类型
    public int type;
    //subType表示子类型
    public int subType;
    /**
     * Defaults to -1, the same value create stores, so bare instances and tags made without a
     * level agree.
     */
    public int level = -1;

    /**
     * 创建marker的tag
     *
     * @param type     type
     * @param subType  subType
     * @param priority priority
     * @return tag
     */
    public static MarkerTag createWithLevel(int type, int subType, int priority) {
        // The priority argument is stored in level.
        MarkerTag ret = new MarkerTag();
        ret.type = type;
        ret.subType = subType;
        ret.level = priority;
        return ret;
    }

    /**
     * 创建marker的tag
     *
     * @param type    type
     * @param subType subType
     * @return tag
     */
    public static MarkerTag create(int type, int subType) {
        return createWithLevel(type, subType, -1);
    }
}
