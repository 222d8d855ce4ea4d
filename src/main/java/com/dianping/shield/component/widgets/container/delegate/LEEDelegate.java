/*
 * Drives the load, error, empty and content states of a page container. It finds a
 * LoadErrorEmptyView and a content layout inside the container view, and each status model decides
 * which of the two is visible. It forwards pull-to-refresh and retry events to listeners set on
 * it. It also supplies loading and loading-more views from a theme package or from a default
 * creator. Views, mode and model set before setupViews are kept in fields and replayed there, and
 * reset drops them all and restores pull-down refresh mode.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.component.R;
import com.dianping.shield.component.utils.PageContainerThemePackage;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.feature.LoadingAndLoadingMoreCreator;
import com.dianping.shield.theme.LoadingDefaultCreator;
import com.dianping.voyager.widgets.container.GCPullToRefreshBase;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView.LoadErrorEmptyViewModel;

public class LEEDelegate extends PageContainerBaseDelegate<ViewGroup> implements LoadingAndLoadingMoreCreator {

    /**
     * Null until setupViews finds it; every setter checks it, so calls made earlier only update
     * the fields.
     */
    private LoadErrorEmptyView loadErrorEmptyView;
    private LoadErrorEmptyView.LoadRetryListener retryListener;
    /**
     * Last model passed to setModel, replayed by setupViews when the status view is found later.
     */
    private LoadErrorEmptyViewModel loadErrorEmptyViewModel;
    private View contentLayout;
    /**
     * Pull mode for a refresh container, applied in setupViews and setMode2 and restored to
     * pull-down by reset.
     */
    private GCPullToRefreshBase.Mode mode = GCPullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
    private CommonPageContainer.OnRefreshListener refreshListener;

    private View errorView;
    private View emptyView;
    private View loadingView;
    /**
     * Context kept for building theme and default views in the factory methods.
     */
    private Context context2;
    /**
     * When null, every view factory falls back to LoadingDefaultCreator.
     */
    private PageContainerThemePackage themePackage;

    public LEEDelegate(Context context) {
        super(context);
        this.context2 = context;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void setupViews() {

        // Only a GCPullToRefreshRecyclerView container gets the mode and refresh hook; any other
        // container type skips refresh handling.
        if (this.getContainer() instanceof GCPullToRefreshRecyclerView) {
            ((GCPullToRefreshRecyclerView) this.getContainer()).setMode(this.mode);
            ((GCPullToRefreshRecyclerView) this.getContainer()).setOnRefreshListener(new GCPullToRefreshBase.OnRefreshListener<RecyclerView>() {

                @Override
                public void onRefresh(GCPullToRefreshBase<RecyclerView> pullToRefreshBase) {
                    // The wrapper reads the field when a refresh fires, so a listener set later
                    // through the field is still reached without reinstalling the wrapper.
                    if (LEEDelegate.this.refreshListener != null) {
                        LEEDelegate.this.refreshListener.onRefresh(pullToRefreshBase);
                    }
                }
            });
        }

        // The lookup goes through the container view, so setContainerView must run before
        // setContainer. The view with this id must be a LoadErrorEmptyView, or the cast fails.
        loadErrorEmptyView = (LoadErrorEmptyView) this.getContainerView().findViewById(R.id.load_data_view);
        contentLayout = this.getContainerView().findViewById(R.id.content_layout);
        // Starts hidden with a SUCCESS model so that content shows until a model says otherwise.
        loadErrorEmptyView.setVisibility(View.GONE);
        loadErrorEmptyView.setModel(new LoadErrorEmptyViewModel(LoadErrorEmptyViewModel.defaultEmptyText, LoadErrorEmptyView.LoadStatusEnum.SUCCESS));
        loadErrorEmptyView.setRetryListener(new LoadErrorEmptyView.LoadRetryListener() {
            @Override
            public void onRetry(View view) {
                // Retry goes through the field, so setRetryListener takes effect whether it is
                // called before or after setupViews.
                if (retryListener != null) {
                    retryListener.onRetry(view);
                }
            }
        });
        // Replays custom views that were set before the status view existed.
        if (loadingView != null) {
            loadErrorEmptyView.setLoadingView(loadingView);
        }
        if (errorView != null) {
            loadErrorEmptyView.setErrorView(errorView);
        }

        if (emptyView != null) {
            loadErrorEmptyView.setEmptyView(emptyView);
        }
        // Replays the stored model. SUCCESS shows content, and any other status (loading, error,
        // empty) shows the status view in its place.
        if (loadErrorEmptyViewModel != null) {
            loadErrorEmptyView.setModel(loadErrorEmptyViewModel);
            if (loadErrorEmptyViewModel.status == LoadErrorEmptyView.LoadStatusEnum.SUCCESS) {
                loadErrorEmptyView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                loadErrorEmptyView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Works only after setupViews; the text is not stored, so an earlier call has no effect.
     */
    public void setErrorText(String text) {
        if (loadErrorEmptyView != null) {
            loadErrorEmptyView.setErrorText(text);
        }
    }


    /**
     * Ends a running refresh so that the pull header doesn't stay open when the page switches
     * state.
     */
    public void stopRefreshing() {
        if (getContainer() instanceof GCPullToRefreshRecyclerView && ((GCPullToRefreshRecyclerView) getContainer()).isRefreshing()) {
            ((GCPullToRefreshRecyclerView) getContainer()).finishRefreshing(true);
        }
    }

    /**
     * Each show method stops refreshing and passes a new model with the matching status and
     * default text. Content uses empty text because SUCCESS hides the status view.
     */
    public void showContent() {
        this.stopRefreshing();
        this.setModel(new LoadErrorEmptyViewModel("", LoadErrorEmptyView.LoadStatusEnum.SUCCESS));
    }

    public void showError() {
        this.stopRefreshing();
        this.setModel(new LoadErrorEmptyViewModel(LoadErrorEmptyViewModel.defaultErrorText, LoadErrorEmptyView.LoadStatusEnum.ERROR));
    }

    public void showLoading() {
        this.stopRefreshing();
        this.setModel(new LoadErrorEmptyViewModel(LoadErrorEmptyViewModel.defaultText, LoadErrorEmptyView.LoadStatusEnum.LOADING));
    }

    public void showEmpty() {
        this.stopRefreshing();
        this.setModel(new LoadErrorEmptyViewModel(LoadErrorEmptyViewModel.defaultEmptyText, LoadErrorEmptyView.LoadStatusEnum.EMPTY));
    }

    @Override
    public View loadingMoreView() {
        // The theme's LoadingCreator takes precedence over its LoadingAndLoadingMoreCreator. With
        // neither, or with no theme package, the shared default creator builds the view. The other
        // view factories below follow the same order.
        if (themePackage != null) {
            if (themePackage.getLoadingCreator() != null) {
                return themePackage.getLoadingCreator().createLoadingMoreView(context2);
            } else if (themePackage.getLoadingAndLoadingMoreCreator() != null) {
                return themePackage.getLoadingAndLoadingMoreCreator().loadingMoreView();
            }
        }
        return LoadingDefaultCreator.INSTANCE.createLoadingMoreView(context2);
    }

    @Override
    public View loadingFailedView() {
        if (themePackage != null) {
            if (themePackage.getLoadingCreator() != null) {
                return themePackage.getLoadingCreator().createLoadingFailedView(context2);
            } else if (themePackage.getLoadingAndLoadingMoreCreator() != null) {
                return themePackage.getLoadingAndLoadingMoreCreator().loadingFailedView();
            }
        }
        return LoadingDefaultCreator.INSTANCE.createLoadingFailedView(context2);
    }

    @Override
    public View loadingView() {
        if (themePackage != null) {
            if (themePackage.getLoadingCreator() != null) {
                return themePackage.getLoadingCreator().createLoadingView(context2);

            } else if (themePackage.getLoadingAndLoadingMoreCreator() != null) {
                return themePackage.getLoadingAndLoadingMoreCreator().loadingView();
            }
        }
        return LoadingDefaultCreator.INSTANCE.createLoadingView(context2);
    }

    @Override
    public View emptyView() {
        if (themePackage != null) {

            if (themePackage.getLoadingCreator() != null) {
                return themePackage.getLoadingCreator().createEmptyView(context2);

            } else if (themePackage.getLoadingAndLoadingMoreCreator() != null) {
                return themePackage.getLoadingAndLoadingMoreCreator().emptyView();
            }
        }
        return LoadingDefaultCreator.INSTANCE.createEmptyView(context2);
    }

    @Override
    public View loadingMoreFailedView() {
        if (themePackage != null) {
            if (themePackage.getLoadingCreator() != null) {
                return themePackage.getLoadingCreator().createLoadingMoreFailedView(context2);
            } else if (themePackage.getLoadingAndLoadingMoreCreator() != null) {
                return themePackage.getLoadingAndLoadingMoreCreator().loadingMoreFailedView();
            }
        }
        return LoadingDefaultCreator.INSTANCE.createLoadingMoreFailedView(context2);
    }

    /**
     * Stores the view for setupViews to replay and applies it now if the status view already
     * exists; the empty and loading setters work the same way.
     */
    public void setErrorView(View errorView) {
        this.errorView = errorView;
        if (loadErrorEmptyView != null) {
            loadErrorEmptyView.setErrorView(errorView);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (loadErrorEmptyView != null) {
            loadErrorEmptyView.setEmptyView(emptyView);
        }
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        if (loadErrorEmptyView != null) {
            loadErrorEmptyView.setLoadingView(loadingView);
        }
    }


    /**
     * Read when a retry fires, through the wrapper installed in setupViews.
     */
    public void setRetryListener(LoadErrorEmptyView.LoadRetryListener listener) {
        this.retryListener = listener;
    }

    /**
     * A null mode is stored but not pushed to the container now.
     */
    public void setMode2(GCPullToRefreshBase.Mode mode) {
        this.mode = mode;
        if (mode != null) {
            if (getContainer() instanceof GCPullToRefreshRecyclerView) {
                ((GCPullToRefreshRecyclerView) getContainer()).setMode(mode);
            }
        }
    }

    /**
     * Replaces the container's refresh listener with one bound directly to this listener. With a
     * null listener, only the field changes.
     */
    public void setRefreshListener(final CommonPageContainer.OnRefreshListener listener) {
        this.refreshListener = listener;
        if (getContainer() instanceof GCPullToRefreshRecyclerView) {
            if (listener != null) {
                ((GCPullToRefreshRecyclerView) getContainer()).setOnRefreshListener(new GCPullToRefreshBase.OnRefreshListener<RecyclerView>() {
                    @Override
                    public void onRefresh(GCPullToRefreshBase<RecyclerView> pullToRefreshBase) {
                        listener.onRefresh(pullToRefreshBase);
                    }
                });
            }
        }
    }


    /**
     * Before setupViews, only the model is stored, and setupViews applies it later.
     */
    public void setModel(LoadErrorEmptyViewModel model) {
        stopRefreshing();
        this.loadErrorEmptyViewModel = model;
        if (loadErrorEmptyView != null && contentLayout != null) {
            // A null model reveals content and resets the status view to an empty SUCCESS model,
            // but only while the status view is showing; a hidden one is left as is.
            if (model == null) {
                if (loadErrorEmptyView.getVisibility() != View.GONE) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadErrorEmptyView.setVisibility(View.GONE);
                    loadErrorEmptyView.setModel(new LoadErrorEmptyViewModel("", LoadErrorEmptyView.LoadStatusEnum.SUCCESS));
                }
            } else {
                // Visibility is switched before the model reaches the view. For example, an ERROR
                // model hides the content layout and shows the status view.
                if (model.status != LoadErrorEmptyView.LoadStatusEnum.SUCCESS) {
                    contentLayout.setVisibility(View.GONE);
                    loadErrorEmptyView.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadErrorEmptyView.setVisibility(View.GONE);
                }
                loadErrorEmptyView.setModel(model);

            }
        }

    }

    @Override
    public void reset() {
        if (loadErrorEmptyView != null) {
            // The status view is reset and dropped so that the next setupViews looks it up again
            // in the new container view.
            loadErrorEmptyView.reset();
            loadErrorEmptyView = null;
        }
        retryListener = null;
        loadErrorEmptyViewModel = null;
        contentLayout = null;
        // Runs before super.reset so the container, still attached here, gets the default mode
        // back.
        setMode2(GCPullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        refreshListener = null;
        errorView = null;
        emptyView = null;
        loadingView = null;
        super.reset();
    }

    /**
     * Used on the next view factory call; views already created are not rebuilt.
     */
    public void setThemePackage(PageContainerThemePackage themePackage) {
        this.themePackage = themePackage;
    }
}
