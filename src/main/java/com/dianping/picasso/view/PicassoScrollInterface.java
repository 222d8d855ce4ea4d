package com.dianping.picasso.view;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A scroll view wrapper that gives the data of its scroll actions and hears its scroll, refresh and pull.
 */
public interface PicassoScrollInterface {
    JSONObject getEndDragData();

    JSONObject getOnScrollData();

    JSONObject getScrollEndData();

    JSONArray getVisibleItems();

    void onScrollEvent(float x, float y);

    void onRefresh();

    void onPullingDown(int distance);
}
