/*
 * Exposes MRNListView to React Native under the name "ListView". JS children are routed into the
 * list's item-view pool instead of being added as Android children. Props set the per-row view
 * types, the pull-to-refresh mode, the end of a refresh and the loading data. Two commands scroll
 * to a row and reload the data, and the five list events are registered as direct events under
 * their own names.
 */
package com.meituan.android.mrn.component.listview;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MRNListViewManager extends ViewGroupManager<MRNListView> {
    public static final int SCROLL_TO_INDEX_WITH_OFFSET_ID = 1;
    public static final int RELOAD_DATA_ID = 2;

    @Override
    public String getName() {
        return "ListView";
    }

    @Override
    protected MRNListView createViewInstance(ThemedReactContext reactContext) {
        MRNListView listView = new MRNListView(reactContext);
        // The list fills its parent.
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return listView;
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // React Native does not position these children; the list places them inside its rows.
        return true;
    }

    @Override
    public void addView(MRNListView parent, View child, int index) {
        // Any child that is not an MRNListItemView is rejected with an exception.
        if (!(child instanceof MRNListItemView)) {
            throw new RuntimeException("MRNListView\u5b50\u63a7\u4ef6\u5fc5\u987b\u662fMRNListItemView");
        }
        parent.addItemView((MRNListItemView) child);
    }

    @ReactProp(name = "dataViewTypeList")
    public void setDataViewTypeList(MRNListView listView, ReadableArray dataViewTypeList) {
        // A null array is ignored, so the list keeps its previous types.
        if (dataViewTypeList != null) {
            List<Integer> viewTypeList = new ArrayList<>();
            for (int i = 0; i < dataViewTypeList.size(); i++) {
                viewTypeList.add(dataViewTypeList.getInt(i));
            }
            listView.setDataViewTypeList(viewTypeList);
        }
    }

    @ReactProp(name = "enablePullRefresh")
    public void setEnablePullRefresh(MRNListView listView, Boolean enablePullRefresh) {
        // A null value counts as false and disables pulling.
        listView.setMode(Boolean.TRUE.equals(enablePullRefresh) ? MRNListPullToRefreshBaseLayout.Mode.PULL_DOWN_TO_REFRESH
                : MRNListPullToRefreshBaseLayout.Mode.DISABLED);
    }

    @ReactProp(name = "refreshing")
    public void setRefreshing(MRNListView listView, Boolean refreshing) {
        // Only false or null ends a refresh; true does nothing here because a refresh starts from
        // the user's pull.
        if (!Boolean.TRUE.equals(refreshing)) {
            listView.onRefreshComplete();
        }
    }

    @ReactProp(name = "loadingData")
    public void setLoadingData(MRNListView listView, ReadableMap loadingData) {
        listView.setLoadingData(loadingData);
    }

    @Override
    public int getChildCount(MRNListView parent) {
        // Counts the list's own Android children, not the item views in its pool.
        return parent.getChildCount();
    }

    @Override
    public void removeAllViews(MRNListView parent) {
        // Empties the pool and clears the row types instead of removing Android children.
        parent.clearItemViews();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "scrollToIndexWithOffset", SCROLL_TO_INDEX_WITH_OFFSET_ID,
                "reloadData", RELOAD_DATA_ID);
    }

    @Override
    public void receiveCommand(MRNListView view, int commandType, @Nullable ReadableArray args) {
        switch (commandType) {
            case SCROLL_TO_INDEX_WITH_OFFSET_ID:
                // args[0] is the row index and args[1] is an offset in dp, which is converted to
                // pixels. Both are expected to be present.
                view.scrollToIndexWithOffset(args.getInt(0), (int) PixelUtil.toPixelFromDIP(args.getInt(1)));
                break;
            case RELOAD_DATA_ID:
                view.reloadData();
                break;
            // Unknown command ids are ignored.
            default:
                break;
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder()
                .put(MRNListView.EVENT_ON_PULL_REFRESH, MapBuilder.of("registrationName", MRNListView.EVENT_ON_PULL_REFRESH))
                .put(MRNListView.EVENT_ON_END_REACHED, MapBuilder.of("registrationName", MRNListView.EVENT_ON_END_REACHED))
                .put(MRNListView.EVENT_ON_SCROLL, MapBuilder.of("registrationName", MRNListView.EVENT_ON_SCROLL))
                .put(MRNListView.EVENT_ON_SELECT_INDEX, MapBuilder.of("registrationName", MRNListView.EVENT_ON_SELECT_INDEX))
                .put(MRNListView.EVENT_REINFORCE_VIEW_LIST, MapBuilder.of("registrationName", MRNListView.EVENT_REINFORCE_VIEW_LIST))
                .build();
    }
}
