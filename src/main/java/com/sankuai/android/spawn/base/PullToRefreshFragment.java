/*
 * Fragment form of a pull-to-refresh detail screen. It inflates the scroll view as its custom
 * view, starts one Loader once the activity exists, and reloads through the same loader id on each
 * pull. onLoadFinished ends a pull gesture, passes the loader's exception to handleException,
 * picks a state through showState and then calls onDataLoaded. Scroll callbacks run
 * checkComponents, which reports each registered WitnessComponent once, when its fragment is shown
 * and its view has scrolled into range.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sankuai.android.spawn.R;
import com.sankuai.android.spawn.task.AbstractModelLoader;
import com.sankuai.android.spawn.utils.MptUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshFragment<D> extends BaseDetailFragment
        implements LoaderManager.LoaderCallbacks<D>, PullToRefreshBase.OnRefreshListener<ScrollView>, PullToRefreshScrollView
        .ScrollViewListener, Witness {

    protected static final int LOADER_ID = 100;
    protected PullToRefreshScrollView pullToRefreshView;
    private boolean refreshing;
    private LayoutInflater inflater;
    private List<WitnessComponent> witnessComponents = new ArrayList<WitnessComponent>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createCustomView uses this inflater, so it needs onCreate to have run first.
        inflater = LayoutInflater.from(getActivity());
    }

    @Override
    protected View createCustomView() {
        // Kept in pullToRefreshView so onViewCreated and onLoadFinished can reach it.
        pullToRefreshView = (PullToRefreshScrollView) inflater.inflate(R.layout.fragment_pull_to_refresh, null);
        return pullToRefreshView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PullToRefreshScrollView) view.findViewById(R.id.pull_to_refresh)).setOnScrollListener(this);
        if (hasContent()) {
            showState(0);
        } else {
            showState(1);
        }
        // Pulls then call onRefresh, which restarts the loader under the same id.
        pullToRefreshView.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here without a subclass call. The null args make createLoader receive
        // false, and an existing loader for this id is reused.
        loadData();
    }

    protected void loadData() {
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        if (hasContent()) {
            showState(0);
        }
        // True only for loads started by refresh, which puts "refresh" in the args.
        return createLoader(args != null && args.getBoolean("refresh"));
    }

    protected abstract Loader<D> createLoader(boolean fetchFromNet);

    protected abstract boolean hasContent();

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        if (refreshing) {
            pullToRefreshView.onRefreshComplete();
            refreshing = false;
        }
        Exception modelException = null;
        if (loader instanceof AbstractModelLoader<?>) {
            modelException = ((AbstractModelLoader<?>) loader).getException();
            // Called even when the exception is null. Other loader types never report an
            // exception, so they take the success branch.
            handleException(modelException);
        }
        if (modelException != null) {
            onLoadError(modelException, data);
        } else {
            if (data != null) {
                showState(1);
            } else {
                showEmpty();
            }
        }
        // Always called last, whatever state was chosen.
        onDataLoaded(data, modelException);
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

    protected abstract void onDataLoaded(D data, Exception modelException);

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        refreshing = true;
        refresh();
    }

    protected void onLoadError(Exception exception, D data) {
        if (hasContent()) {
            showState(3);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.loading_fail_try_afterwhile, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showEmpty() {
        if (hasContent()) {
            showState(2);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.loading_fail_try_afterwhile, Toast.LENGTH_SHORT).show();
        }
    }

    protected void refresh() {
        Bundle args = new Bundle();
        args.putBoolean("refresh", true);
        getLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    @Override
    public void onScrolled(int t) {
        checkComponents(t);
    }

    public void onScrollChanged() {
        checkComponents(((PullToRefreshScrollView) getView().findViewById(R.id.pull_to_refresh))
                .getRefreshableView().getScrollY());
    }

    public void checkComponents(int mScrollY) {
        for (WitnessComponent component : witnessComponents) {
            if (!component.isWitnessed()) {
                BaseFragment fragment = component.getFragment();
                // Skips components whose fragment is null or not shown, and skips the check while
                // either this fragment's view or the component's view is null.
                if (fragment != null && fragment.isShown()) {
                    if (getView() != null && component.getView() != null) {
                        // Uses this fragment's view height, not the window height. A component is
                        // reported when that height plus the scroll offset, less the action bar
                        // height, passes its view's top, and it is then marked so it is not
                        // reported again.
                        if (getView().getHeight() + mScrollY - getSupportActionBar().getHeight() > component.getView().getTop()) {
                            MptUtils.trackPage(MptUtils.getPagePath(component.getFragment()), component.getTag());
                            component.markWitnessed();
                        }
                    }
                }
            }
        }
    }

    protected void addWitnessComponent(WitnessComponent component) {
        witnessComponents.add(component);
    }

    protected void removeWitnessComponent(WitnessComponent component) {
        witnessComponents.remove(component);
    }
}
