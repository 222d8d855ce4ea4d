/*
 * Describes one category record read through Gson, with display fields, label timing and an
 * optional list of child categories of the same type. clone and deepCopy both produce a copy whose
 * child list is a new ArrayList holding the same child objects.
 */
package com.sankuai.meituan.model.datarequest.category;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NoProguard
public class Category implements Serializable, Cloneable {
    private String dataType;

    /**
     * Delegates to deepCopy, so clone and deepCopy give the same result.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isHasHomepage() {
        return hasHomepage;
    }

    public void setHasHomepage(boolean hasHomepage) {
        this.hasHomepage = hasHomepage;
    }

    private boolean hasHomepage;
    private String refUrl;

    /**
     * 分类 图标
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    private String iconUrl;

    /**
     * 是否有可筛选属性
     */
    @SerializedName("hasAttr")
    private boolean showFilter;
    /**
     * 分类展现形式
     */
    private String showStyle;

    private boolean withNoDeal;
    /**
     * 分类id
     */
    private Long id;
    /**
     * 分类所属的组Id
     */
    private Long groupId = -1L;
    /**
     * 分类名称
     */
    private String name;

    private int count;

    /**
     * Child categories. getList and setList hand over this list itself without copying it.
     */
    private List<Category> list;

    private boolean onRed;
    /**
     * 父分类ID
     */
    private Long parentID;

    /**
     * labelStartTime and labelEndTime are stored as given; nothing in this class compares them
     * with the current time.
     */
    private long labelEndTime;

    private long labelStartTime;

    /**
     * 角标内容
     */
    private String label;

    private int labelType;

    private int recommend = 0;

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isOnRed() {
        return onRed;
    }

    public void setOnRed(boolean onRed) {
        this.onRed = onRed;
    }

    public List<Category> getList() {
        return list;
    }

    public void setList(List<Category> list) {
        this.list = list;
    }

    /**
     * Object.clone copies every field as is, so strings, Long values and child objects are shared.
     * Only the list is replaced with a new ArrayList, so adding or removing children on the copy
     * leaves the original's list alone, while changing a child changes it in both.
     */
    public Category deepCopy() {
        Category c = null;
        try {
            c = (Category) super.clone();
        } catch (CloneNotSupportedException ignored) {}
        // A null list stays null in the copy.
        if (getList() != null)
            c.setList(new ArrayList<Category>(getList()));
        return c;
    }

    public boolean isShowFilter() {
        return showFilter;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public String getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    public boolean isWithNoDeal() {
        return withNoDeal;
    }

    public void setWithNoDeal(boolean withNoDeal) {
        this.withNoDeal = withNoDeal;
    }

    public Long getParentID() {
        return parentID;
    }

    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

    public long getLabelEndTime() {
        return labelEndTime;
    }

    public void setLabelEndTime(long labelEndTime) {
        this.labelEndTime = labelEndTime;
    }

    public long getLabelStartTime() {
        return labelStartTime;
    }

    public void setLabelStartTime(long labelStartTime) {
        this.labelStartTime = labelStartTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
