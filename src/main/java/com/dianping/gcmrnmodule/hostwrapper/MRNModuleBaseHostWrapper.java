// The MRN module library's host wrapper: the host of a Shield page inside a React view
// (its page container, with the agent's cells shown through the cell manager). A pull on the page
// asks the view's JS to refresh (onRefresh with a new id); the JS's completion of that id ends it.
package com.dianping.gcmrnmodule.hostwrapper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.sectionrecycler.layoutmanager.LinearLayoutManagerWithSmoothOffset;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.gcmrnmodule.wrapperviews.events.OnRefreshEvent;
import com.dianping.shield.bridge.feature.ShieldGlobalFeatureInterface;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;
import com.dianping.shield.dynamic.protocols.DynamicHostInterface;
import com.dianping.shield.dynamic.protocols.DynamicRefreshInterface;
import com.dianping.shield.dynamic.protocols.HostDestroyCallback;
import com.dianping.shield.entity.AgentScrollerParams;
import com.dianping.shield.lifecycle.PageAppearType;
import com.dianping.shield.lifecycle.PageDisappearType;
import com.dianping.shield.manager.ShieldNodeCellManager;
import com.dianping.voyager.widgets.container.GCPullToRefreshBase;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Serves as its own chassis, since getChassis returns this, so the agent, the scroll feature and
 * the refresh all go through one object; pageView stays null until onLoad runs.
 */
public class MRNModuleBaseHostWrapper implements DynamicHostInterface, DynamicRefreshInterface {

    private final ReactContext reactContext;
    private final View moduleView;
    private final HoloAgent agent;
    private final CommonPageContainer pageContainer;
    private final ShieldNodeCellManager cellManager;
    /**
     * Callbacks are told of onDestroy in the order they were added, and one added twice is called
     * twice.
     */
    private final List<HostDestroyCallback> destroyCallbacks = new ArrayList<>();
    private View pageView;
    /**
     * Counts the pulls on this page, starting at 0, so the first pull sends id 1; only the latest
     * id can end a refresh.
     */
    private int refreshId;

    public MRNModuleBaseHostWrapper(ReactContext reactContext, View moduleView, HoloAgent agent) {
        this.reactContext = reactContext;
        this.moduleView = moduleView;
        this.agent = agent;
        pageContainer = new CommonPageContainer(reactContext);
        cellManager = new ShieldNodeCellManager(reactContext);
        if (agent != null) {
            // The feature field is initialised before this constructor body runs even though it is
            // declared below, so the agent never receives null here.
            agent.setFeature(feature);
        }
    }

    /** The page's view, made by onLoad. */
    public View pageView() {
        return pageView;
    }

    /** The page's own scroll and refresh, as its managers' commands use them. */
    public ShieldGlobalFeatureInterface getFeature() {
        return feature;
    }

    private final ShieldGlobalFeatureInterface feature = new ShieldGlobalFeatureInterface() {
        @Override
        public void scrollToPositionWithOffset(int position, int offset, boolean smooth) {
            RecyclerView.LayoutManager layoutManager = pageContainer.getAgentContainerView().getLayoutManager();
            // A smooth scroll needs the offset-aware layout manager; otherwise any
            // LinearLayoutManager jumps to the position at once, and any other layout manager
            // leaves the page where it is.
            if (smooth && layoutManager instanceof LinearLayoutManagerWithSmoothOffset) {
                ((LinearLayoutManagerWithSmoothOffset) layoutManager).smoothScrollToPositionWithOffset(position, offset);
            } else if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }

        @Override
        public void startRefresh() {
            pageContainer.getRefreshableView().startRefreshing();
        }

        @Override
        public void scrollTo(AgentScrollerParams params) {
            // Only a scroll to the page itself is handled, going to position 0 with the given
            // offset and smoothness; null params, or params with toPage false, are ignored.
            if (params != null && params.toPage) {
                scrollToPositionWithOffset(0, params.offset, params.smooth);
            }
        }
    };

    /** The key under which the events manager keeps this page's anchor reach state. */
    public String reachKey() {
        // The module view's React id as text, so two views with the same id would share one reach
        // state.
        return String.valueOf(moduleView.getId());
    }

    public DynamicChassisInterface dynamicChassis() {
        return getChassis();
    }

    @Override
    public void onLoad() {
        // The page's views are built with no parent and no saved state.
        pageView = pageContainer.onCreateView(LayoutInflater.from(reactContext), null, null);
        cellManager.attachContainer(pageContainer.getAgentContainerView());
        cellManager.addAgent(agent);
        pageContainer.setRefreshListener(new CommonPageContainer.OnRefreshListener() {
            @Override
            public void onRefresh(GCPullToRefreshBase<RecyclerView> refreshView) {
                // Each pull takes a new id, and onRefreshComplete ignores any older one. For
                // example, two pulls send ids 1 and 2; completing 1 leaves the page refreshing
                // until 2 completes.
                refreshId++;
                UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
                // Without a UIManager module the id is still used up but no event is sent, so the
                // refresh stays on until a completion for that id arrives.
                if (uiManager != null) {
                    uiManager.getEventDispatcher().dispatchEvent(new OnRefreshEvent(moduleView.getId(), refreshId));
                }
            }
        });
    }

    /** Ends the page's refresh if it is the last one asked for; an older id is ignored. */
    @Override
    public void onRefreshComplete(int refreshId) {
        // The isRefreshing check means a completion that arrives while the page is not refreshing
        // does nothing.
        if (refreshId == this.refreshId && pageContainer.getRefreshableView().isRefreshing()) {
            pageContainer.getRefreshableView().finishRefreshing(true);
        }
    }

    @Override
    public Context hostContext() {
        return reactContext;
    }

    @Override
    public PageContainerInterface pageContainer() {
        return pageContainer;
    }

    @Override
    public HoloAgent holoAgent() {
        return agent;
    }

    @Override
    public HoloAgent getAgent() {
        return agent;
    }

    @Override
    public DynamicChassisInterface getChassis() {
        return this;
    }

    @Override
    public void addDestroyCallback(HostDestroyCallback destroyCallback) {
        // Duplicates are not filtered out.
        destroyCallbacks.add(destroyCallback);
    }

    @Override
    public void onDestroy() {
        // The loop runs over a copy, so a callback that adds another callback does not break it;
        // any added during the loop is not called this time and is cleared below.
        for (HostDestroyCallback callback : new ArrayList<>(destroyCallbacks)) {
            callback.onHostDestroy(this);
        }
        // The list is cleared afterwards, so a second onDestroy calls nothing.
        destroyCallbacks.clear();
    }

    @Override
    public void refreshAll() {
        notifyDataChanged();
    }

    @Override
    public void notifyDataChanged() {
        // Only this page's agent is re-laid out: it is the sole member of updateAgents's middle
        // list, with null for the other two.
        ArrayList<com.dianping.agentsdk.framework.AgentInterface> update = new ArrayList<>();
        update.add(agent);
        cellManager.updateAgents(null, update, null);
    }

    @Override
    public boolean dispatchEvent(Object... args) {
        // Handles no events, returning false for any arguments.
        return false;
    }

    /**
     * This method and the host calls below are accepted and do nothing, so a subscription passed
     * to addSubscription is not kept.
     */
    @Override
    public void releaseResources() {
    }

    @Override
    public void reloadModules() {
    }

    @Override
    public void resetState() {
    }

    @Override
    public void fireEvent(Object... args) {
    }

    @Override
    public void addSubscription(Subscription subscription) {
    }

    @Override
    public void postEvent(Object... args) {
    }

    @Override
    public void onPageAppear(PageAppearType appearType) {
    }

    @Override
    public void onPageDisappear(PageDisappearType disappearType) {
    }
}
