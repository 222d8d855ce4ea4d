package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dianping.agentsdk.sectionrecycler.layoutmanager.LinearLayoutManagerWithSmoothOffset;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;

/**
 * A Shield page's container: the base container's load/error/empty switch over a list that the
 * page's cell manager lays the agents' cells out in.
 */
public class CommonPageContainer extends CommonBasePageContainer implements IPageContainerLayoutManagerFunc {

    private PageContainerRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    public CommonPageContainer(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (recyclerView == null) {
            recyclerView = new PageContainerRecyclerView(getContext());
            layoutManager = new LinearLayoutManagerWithSmoothOffset(getContext());
            recyclerView.setLayoutManager(layoutManager);
            FrameLayout listLayout = new FrameLayout(getContext());
            listLayout.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // the base container lays this view over its whole content area
            setHeaderView(listLayout);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public PageContainerRecyclerView getAgentContainerView() {
        return recyclerView;
    }

    @Override
    public View getChildAt(int index) {
        return recyclerView.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getFirstCompletelyVisiblePosition() {
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public int getLastCompletelyVisiblePosition() {
        return layoutManager.findLastCompletelyVisibleItemPosition();
    }
}
