package com.meituan.msi.page;

import android.view.View;

import com.google.gson.JsonObject;

/**
 * Operations on the page's view container, obtained from IPage.getViewGroup.
 */
public interface IViewGroup {
    /**
     *@desc : update view style
     *@parmas [view, jsonObject]
     *@return void
     */
    void updateViewStyle(View view, JsonObject jsonObject);

    /**
     * 根据jsonObj添加view
     * @param viewId
     * @param jsonObject
     */
    void addViewFromJson(int viewId, JsonObject jsonObject);

    View getViewAt(int id, int index);

    /**
     * 移除view
     */
    void removeView(View view);
}
