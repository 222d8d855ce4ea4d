/*
 * Exposes MRNListItemView to JavaScript as the native component "ListItemView". It registers the
 * onUpdateItemPosition event as a direct event under the same name and maps the itemPositionInfo
 * and viewType props onto the view.
 */
package com.meituan.android.mrn.component.listview;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class MRNListItemViewManager extends ViewGroupManager<MRNListItemView> {

    @Override
    public MRNListItemView createViewInstance(ThemedReactContext context) {
        return new MRNListItemView(context);
    }

    @Override
    public String getName() {
        return "ListItemView";
    }


    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder().put(MRNListItemView.EVENT_UPDATE_ITEM_POSITION, MapBuilder.of("registrationName",
                MRNListItemView.EVENT_UPDATE_ITEM_POSITION)).build();
    }


    @ReactProp(name = "itemPositionInfo")
    public void setItemPositionInfo(final MRNListItemView view, ReadableMap itemPositionInfo) {
        // The map must hold an integer "position". Passing false sends no event and leaves
        // selectedIndex untouched, so the effect here is to make the row visible again after
        // updateItemPosition(..., true) hid it.
        int position = itemPositionInfo.getInt("position");
        view.updateItemPosition(position, false);
        view.setVisibility(View.VISIBLE);
    }

    @ReactProp(name = "viewType")
    public void setViewType(final MRNListItemView view, int viewType) {
        view.setViewType(viewType);
    }

}
