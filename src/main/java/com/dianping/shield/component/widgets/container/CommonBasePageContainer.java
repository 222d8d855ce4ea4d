/*
 * Shows a page either as its content layout or as a loading/error/empty placeholder, choosing
 * between them from the status in a view model. onCreateView inflates the base layout. If rootView
 * is still null it keeps that layout as rootView, wires the placeholder, and applies any model
 * stored earlier. If setPageViews supplied rootView first, the new layout goes into the outer
 * container instead and the placeholder stays unwired. setViewModel stores the model and updates
 * the views only once the placeholder exists. The show* methods are shortcuts for setViewModel.
 */
package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.component.R;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;

public abstract class CommonBasePageContainer implements PageContainerInterface {
    /**
     * Used by onCreateView for inflation in place of the inflater argument it receives.
     */
    private Context context;

    private FrameLayout outerContainer;
    /**
     * Non-null before onCreateView (via setPageViews) sends onCreateView down the outer-container
     * branch; otherwise it becomes the first inflated layout.
     */
    protected View rootView;

    /**
     * Read at click time by the forwarding listener, so it can be set or replaced after
     * onCreateView.
     */
    private LoadErrorEmptyView.LoadRetryListener retryListener;
    /**
     * Stays null until onCreateView's first-inflation branch runs; until then setViewModel only
     * stores the model.
     */
    private LoadErrorEmptyView loadErrorView;
    private RelativeLayout contentLayout;

    private ViewGroup headerView;

    /**
     * Last model passed to setViewModel, replayed by onCreateView so a status set before the view
     * exists is not lost.
     */
    private LoadErrorEmptyView.LoadErrorEmptyViewModel viewModel;

    public CommonBasePageContainer(final Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (attachToRoot false), so either the caller or the outer-container
        // branch below attaches it.
        FrameLayout basePageContainerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.voyager_pagecontainer_base_layout, container, false);
        // looked up before the view model is applied, which toggles its visibility
        contentLayout = basePageContainerView.findViewById(R.id.content_layout);

        if (rootView != null) {
            if (outerContainer != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Without an outer container the inflated layout is attached nowhere.
                outerContainer.addView(basePageContainerView, layoutParams);
            }
        } else {
            rootView = basePageContainerView;
            loadErrorView = basePageContainerView.findViewById(R.id.load_data_view);

            // The placeholder starts hidden with a loading model and stays that way unless a model
            // was stored before this call.
            loadErrorView.setVisibility(View.GONE);
            loadErrorView.setModel(new LoadErrorEmptyView.LoadErrorEmptyViewModel(LoadErrorEmptyView.LoadErrorEmptyViewModel.defaultText, LoadErrorEmptyView.LoadStatusEnum.LOADING));
            // Forwards clicks to whatever retryListener holds when the click happens, ignoring
            // clicks while it is null.
            loadErrorView.setRetryListener(new LoadErrorEmptyView.LoadRetryListener() {
                @Override
                public void onRetry(View retryBtn) {
                    if (retryListener != null) {
                        retryListener.onRetry(retryBtn);
                    }
                }
            });

            if (viewModel != null) {
                loadErrorView.setModel(viewModel);
                // SUCCESS shows the content; every other status (loading, empty, error) hides the
                // content and shows the placeholder.
                if (viewModel.status == LoadErrorEmptyView.LoadStatusEnum.SUCCESS) {
                    loadErrorView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    loadErrorView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }
        }

        // The header fills the content layout. It is only added if set with setHeaderView before
        // this runs, and only once: a later call returns the first rootView, which still holds it.
        if (contentLayout != null && headerView != null && headerView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.addView(headerView, layoutParams);
        }

        return rootView;
    }

    public void setViewModel(LoadErrorEmptyView.LoadErrorEmptyViewModel viewModel) {
        this.viewModel = viewModel;
        if (loadErrorView != null && contentLayout != null) {
            // A null model reveals the content only if the placeholder is showing, and resets it
            // to a blank SUCCESS model; if it is already GONE nothing changes.
            if (viewModel == null) {
                if (loadErrorView.getVisibility() != View.GONE) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadErrorView.setVisibility(View.GONE);
                    loadErrorView.setModel(new LoadErrorEmptyView.LoadErrorEmptyViewModel("", LoadErrorEmptyView.LoadStatusEnum.SUCCESS));
                }
            } else {
                if (viewModel.status == LoadErrorEmptyView.LoadStatusEnum.SUCCESS) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadErrorView.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    loadErrorView.setVisibility(View.VISIBLE);
                }
                // The model is applied after visibility in both branches, so the placeholder
                // always displays the latest status.
                loadErrorView.setModel(viewModel);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Takes effect only if called before onCreateView, which then adds its inflated layout into
     * outerContainer instead of making it the root.
     */
    public void setPageViews(View innerContainer, FrameLayout outerContainer) {
        rootView = innerContainer;
        this.outerContainer = outerContainer;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Only stored here; onCreateView adds it to the content layout, so a header set after that
     * call is never shown.
     */
    public void setHeaderView(ViewGroup headerView) {
        this.headerView = headerView;
    }

    public void showEmpty() {
        setViewModel(new LoadErrorEmptyView.LoadErrorEmptyViewModel(LoadErrorEmptyView.LoadErrorEmptyViewModel.defaultEmptyText, LoadErrorEmptyView.LoadStatusEnum.EMPTY));
    }

    public void showError() {
        setViewModel(new LoadErrorEmptyView.LoadErrorEmptyViewModel(LoadErrorEmptyView.LoadErrorEmptyViewModel.defaultErrorText, LoadErrorEmptyView.LoadStatusEnum.ERROR));
    }

    public void setRetryListener(LoadErrorEmptyView.LoadRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void showLoading() {
        setViewModel(new LoadErrorEmptyView.LoadErrorEmptyViewModel(LoadErrorEmptyView.LoadErrorEmptyViewModel.defaultText, LoadErrorEmptyView.LoadStatusEnum.LOADING));
    }

    public void showSuccess() {
        // Empty text with SUCCESS hides the placeholder just as setViewModel(null) does, but also
        // stores a non-null model for a later onCreateView.
        setViewModel(new LoadErrorEmptyView.LoadErrorEmptyViewModel("", LoadErrorEmptyView.LoadStatusEnum.SUCCESS));
    }
}
