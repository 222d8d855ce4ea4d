/*
 * Connects a pull-to-refresh widget to React. React's child operations go to the widget's inner
 * refreshable view rather than the outer group. The widget's refresh callback becomes a direct
 * event sent from the view. The refreshing prop only ever ends a refresh. The exported event
 * constants and the dispatch both use OnRefreshEvent.refreshEventName, so the name JS registers
 * for and the name sent stay the same.
 */
package com.meituan.android.mrn.component.pullrefresh;

import android.view.View;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

/**
 * The pull-to-refresh container: its React children go into the refreshable view; a pull released
 * far enough sends onRefresh, and the page ends the refresh by setting refreshing to false.
 */
@ReactModule(name = PullRefreshManager.REACT_CLASS)
public class PullRefreshManager extends ViewGroupManager<PullRefreshViewGroup> {

    public static final String REACT_CLASS = "MRNPullRefreshView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public PullRefreshViewGroup createViewInstance(ThemedReactContext reactContext) {
        return new PullRefreshViewGroup(reactContext);
    }

    /**
     * React calls this once for each view it creates, so each listener captures its own view as
     * the event source.
     */
    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, final PullRefreshViewGroup view) {
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ReactViewGroup>() {
            @Override
            public void onRefresh(PullToRefreshBase<ReactViewGroup> refreshView) {
                OnRefreshEvent.dispatchRefresh(view);
            }
        });
    }

    @ReactProp(name = "refreshing")
    public void setRefreshing(PullRefreshViewGroup view, boolean refreshing) {
        // Only false has an effect. Setting true does nothing here, so JS cannot start a refresh;
        // the user's pull is what starts one.
        if (!refreshing) {
            view.onRefreshComplete();
        }
    }

    /**
     * The event is registered as direct with registrationName equal to the event name, so JS
     * receives it as that prop on this view only.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>of(OnRefreshEvent.refreshEventName,
                MapBuilder.of("registrationName", OnRefreshEvent.refreshEventName));
    }

    /**
     * addView, getChildCount, getChildAt and removeViewAt all use the refreshable view, so React's
     * indices always count only its own children. Changing one of them alone would make the
     * indices disagree with the widget's own header children.
     */
    @Override
    public void addView(PullRefreshViewGroup parent, View child, int index) {
        parent.getRefreshableView().addView(child, index);
    }

    @Override
    public int getChildCount(PullRefreshViewGroup parent) {
        return parent.getRefreshableView().getChildCount();
    }

    @Override
    public View getChildAt(PullRefreshViewGroup parent, int index) {
        return parent.getRefreshableView().getChildAt(index);
    }

    @Override
    public void removeViewAt(PullRefreshViewGroup parent, int index) {
        parent.getRefreshableView().removeViewAt(index);
    }
}
