/*
 * Serializable node of an area tree read by the selector adapters; children hold the next level.
 */
package com.meituan.android.common.ui.selectorcolum.model;

import com.sankuai.model.NoProguard;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@NoProguard
public class AreasInfo implements Serializable {
    /**
     * Marks an alphabet header row in the second column.
     */
    public boolean isTitle;
    public boolean selected;
    public String name;
    public List<AreasInfo> children;
    
    public Map<String,String> extras;
    public boolean hasAlphabet;//是否有字母表，只有在第二级有效，并且只有第一条信息有效
    public String letter;//用于标识首字母，当title为Y的时候有效
}
