/*
 * Drives a detail screen that loads one value of type D through a support Loader and shows it
 * inside a pull-to-refresh scroll view. onCreate stacks several layers in a FrameLayout and picks
 * the first visible one. Subclasses then call startLoading, and each pull or error-view tap calls
 * refresh, which restarts the same loader with a "refresh" flag. onLoadFinished ends any pull
 * gesture, passes loader exceptions to the user-locked handler, switches layers through setState
 * and finally hands the data to onDataLoaded. Scroll callbacks feed checkComponents, which reports
 * each registered WitnessComponent once when it scrolls into range.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sankuai.android.spawn.R;
import com.sankuai.android.spawn.SpawnBaseConfig;
import com.sankuai.android.spawn.task.AbstractModelLoader;
import com.sankuai.android.spawn.utils.IUserLockedExceptionHandler;
import com.sankuai.android.spawn.utils.MptUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDetailActivity<D> extends BaseActivity
        implements LoaderManager.LoaderCallbacks<D>, PullToRefreshBase.OnRefreshListener<ScrollView>, PullToRefreshScrollView
        .ScrollViewListener, Witness {

    /**
     * One id is shared by initLoader and restartLoader, so a refresh replaces the loader that
     * startLoading created instead of adding a second one.
     */
    protected static final int LOADER_ID = 100;
    /**
     * These ids are assigned in code to the layers built by buildContentView, and setState finds
     * each layer by them.
     */
    static final int CONTENT_VIEW_ID = 0xff0002;
    static final int EXTRA_VIEW_ID = 0xff0003;
    static final int EMPTY_VIEW_ID = 0xff0004;
    static final int ERROR_VIEW_ID = 0xff0005;
    protected ViewGroup rootLayout;
    protected PullToRefreshScrollView pullToRefreshView;
    protected final int STATE_CONTENT = 0;
    protected final int STATE_PROGRESS = 1;
    protected final int STATE_EMPTY = 2;
    protected final int STATE_ERROR = 3;
    /**
     * Set by onRefresh and cleared in onLoadFinished, so onRefreshComplete only runs for loads
     * started by a pull gesture.
     */
    private boolean refreshing;
    private LayoutInflater inflater;
    private IUserLockedExceptionHandler userLockedHandler;
    /**
     * Subclasses register these components, and checkComponents walks the list on every scroll
     * callback.
     */
    private List<WitnessComponent> witnessComponents = new ArrayList<WitnessComponent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null, and handleException checks for that before use.
        userLockedHandler = SpawnBaseConfig.getUserLockedExceptionHandler();
        inflater = LayoutInflater.from(this);
        // Passing a View reaches the View overload, because the int overload below is overridden
        // to do nothing. Building the view calls createContentView, so anything a subclass needs
        // there must be set before this onCreate runs.
        setContentView(buildContentView());
        ((PullToRefreshScrollView) findViewById(R.id.pull_to_refresh)).setOnScrollListener(this);
        // The screen starts on the content layer when data is already at hand, otherwise on the
        // progress layer. Nothing is loaded until startLoading is called.
        if (hasContent()) {
            setState(STATE_CONTENT);
        } else {
            setState(STATE_PROGRESS);
        }
    }

    /**
     * Must run after onCreate, because pullToRefreshView is created there. initLoader gets null
     * args, so createLoader receives fetchFromNet false, and an existing loader with this id is
     * reused.
     */
    public void startLoading() {
        pullToRefreshView.setOnRefreshListener(this);
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        //not use
    }

    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        // This only switches to the content layer; without content, the layer chosen in onCreate
        // stays.
        if (hasContent()) {
            setState(STATE_CONTENT);
        }
        // True only for loads started through refresh, which puts "refresh" in the args.
        return createLoader(args != null && args.getBoolean("refresh"));
    }

    protected abstract Loader<D> createLoader(boolean fetchFromNet);

    protected abstract boolean hasContent();

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        // A first load or an error-view retry leaves the pull-to-refresh view alone; only a
        // pull-started load is completed here.
        if (refreshing) {
            pullToRefreshView.onRefreshComplete();
            refreshing = false;
        }
        Exception modelException = null;
        // Other loader types report no exception, so they always take the success branch.
        // handleException runs even when the exception is null.
        if (loader instanceof AbstractModelLoader<?>) {
            modelException = ((AbstractModelLoader<?>) loader).getException();
            handleException(modelException);
        }
        if (modelException != null) {
            onLoadError(modelException, data);
        } else {
            if (data != null) {
                setState(STATE_PROGRESS);
            } else {
                showEmpty();
            }
        }
        // Called in every case, after the layer is chosen, and the exception may be null.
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

    /**
     * With content, the error layer is shown. Without content, only a toast appears and the layers
     * stay as they are.
     */
    protected void onLoadError(Exception exception, D data) {
        if (hasContent()) {
            setState(STATE_ERROR);
        } else {
            Toast.makeText(this, R.string.loading_fail_try_afterwhile, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This follows the same split as onLoadError: the empty layer when there is content, otherwise
     * the same load-failure toast.
     */
    protected void showEmpty() {
        if (hasContent()) {
            setState(STATE_EMPTY);
        } else {
            Toast.makeText(this, R.string.loading_fail_try_afterwhile, Toast.LENGTH_SHORT).show();
        }
    }

    protected void handleException(Exception modelException) {
        if (userLockedHandler != null) {
            userLockedHandler.handleUserLocked(this, modelException);
        }
    }

    @Override
    protected void onException(Exception e) {
        handleException(e);
    }

    /**
     * Layers stack in add order, so the pull-to-refresh view added last is drawn on top. The view
     * from createProgressView carries CONTENT_VIEW_ID. All layers stay attached, and setState
     * hides all but one with View.GONE.
     */
    private View buildContentView() {
        rootLayout = new FrameLayout(this);
        View progress = createProgressView(this);
        progress.setId(CONTENT_VIEW_ID);
        rootLayout.addView(progress, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT));
        View emptyView = createEmptyView();
        emptyView.setId(EMPTY_VIEW_ID);
        rootLayout.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT, Gravity.CENTER));
        View errorView = createErrorView();
        errorView.setId(ERROR_VIEW_ID);
        rootLayout.addView(errorView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT, Gravity.CENTER));
        // With a progress layer, the scroll view is wrapped in a FrameLayout carrying
        // EXTRA_VIEW_ID. Without one, the scroll view has no id from this class and setState never
        // hides it.
        if (hasProgressLayer()) {
            FrameLayout extra = new FrameLayout(this);
            extra.setId(EXTRA_VIEW_ID);
            extra.addView(createPullToRefreshView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            rootLayout.addView(extra, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                    .MATCH_PARENT));
        } else {
            rootLayout.addView(createPullToRefreshView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return rootLayout;
    }

    /**
     * If a subclass returns false, setState skips the EXTRA_VIEW_ID lookup, since no view with
     * that id is built.
     */
    protected boolean hasProgressLayer() {
        return true;
    }

    protected View createErrorView() {
        View root = LayoutInflater.from(this).inflate(R.layout.error, null);
        // Tapping anywhere on the error view reloads with the refresh flag. refreshing stays
        // false, so no pull gesture is completed.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        return root;
    }

    protected View createEmptyView() {
        TextView tv = new TextView(this);
        tv.setText(getEmptyText());
        return tv;
    }

    protected CharSequence getEmptyText() {
        return getString(R.string.empty_info);
    }

    protected View createProgressView(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        View pl = inflateProgressLayout(context);
        container.addView(pl, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return container;
    }

    protected View inflateProgressLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
    }

    /**
     * Restarts the loader under LOADER_ID, discarding the previous one, and the "refresh" flag
     * makes createLoader receive true.
     */
    protected void refresh() {
        Bundle args = new Bundle();
        args.putBoolean("refresh", true);
        getSupportLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    public View createPullToRefreshView() {
        // Each call also replaces the pullToRefreshView field with a newly inflated view, and the
        // subclass content is added as its child.
        pullToRefreshView = (PullToRefreshScrollView) inflater.inflate(R.layout.fragment_pull_to_refresh, null);
        pullToRefreshView.addView(createContentView((ViewGroup) pullToRefreshView));
        return pullToRefreshView;
    }

    public abstract View createContentView(ViewGroup root);

    /**
     * For example, a subclass named ShopDetailActivity yields "/ShopDetailActivity".
     */
    public String getTagName() {
        return "/" + this.getClass().getSimpleName();
    }

    @Override
    public void onScrolled(int t) {
        checkComponents(t);
    }

    /**
     * Reads the scroll offset of the inner ScrollView and runs the same check as onScrolled.
     */
    public void onScrollChanged() {
        checkComponents(((PullToRefreshScrollView) findViewById(R.id.pull_to_refresh)).getRefreshableView
                ().getScrollY());
    }

    /**
     * A component is reported once, then marked witnessed and skipped. Example: height 1920,
     * scroll 300 and an action bar height of 150 give 2070, so a component whose top is below 2070 is
     * reported.
     */
    public void checkComponents(int mScrollY) {
        // The window's decor view height plus the scroll offset, less the action bar height, is
        // compared with each component view's top.
        for (WitnessComponent component : witnessComponents) {
            if (!component.isWitnessed()) {
                if (getWindow().getDecorView().getHeight() + mScrollY - getSupportActionBar().getHeight() > component.getView()
                        .getTop()) {
                    MptUtils.trackPage(MptUtils.getPagePath(component.getFragment()), component.getTag());
                    component.markWitnessed();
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

    /**
     * Unknown state values hide every layer. For example, STATE_EMPTY makes only EMPTY_VIEW_ID
     * visible and sets the other looked-up layers to GONE.
     */
    protected void setState(int state) {
        boolean showContent, showProgress, showError, showEmpty;
        switch (state) {
            case STATE_CONTENT:
                showContent = true;
                showProgress = false;
                showError = false;
                showEmpty = false;
                break;
            case STATE_ERROR:
                showContent = false;
                showProgress = false;
                showError = true;
                showEmpty = false;
                break;
            case STATE_PROGRESS:
                showContent = false;
                showProgress = true;
                showError = false;
                showEmpty = false;
                break;
            case STATE_EMPTY:
                showContent = false;
                showProgress = false;
                showError = false;
                showEmpty = true;
                break;
            default:
                showContent = false;
                showProgress = false;
                showError = false;
                showEmpty = false;
                break;
        }
        findViewById(CONTENT_VIEW_ID).setVisibility(showContent ? View.VISIBLE : View.GONE);
        findViewById(ERROR_VIEW_ID).setVisibility(showError ? View.VISIBLE : View.GONE);
        findViewById(EMPTY_VIEW_ID).setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        if (hasProgressLayer()) {
            findViewById(EXTRA_VIEW_ID).setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }
    }
}
