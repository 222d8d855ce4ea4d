/*
 * Builds a list screen in code and controls which of its panels shows: a progress panel, or a
 * content frame that holds an empty/error layout plus either a ListView or a RecyclerViewCompat
 * picked by listMode. onCreateView creates the tree with fixed ids. onViewCreated then calls
 * ensureContent, which looks those ids up once, caches the views and attaches any adapter stored
 * before the view existed. The public accessors also go through ensureContent, so they throw
 * IllegalStateException while getView returns null. onDestroyView drops the cached views but keeps
 * the adapters, so the next view gets them again.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.view.RecyclerViewCompat;
import com.meituan.android.common.ui.emptypage.EmptyPage;
import com.sankuai.android.spawn.R;

public class BaseListFragment extends BaseFragment {

    // Ids of the views built in code by onCreateView
    static final int PROGRESS_CONTAINER_ID = 0x00ff0002;
    static final int LIST_CONTAINER_ID = 0x00ff0003;
    static final int EMPTY_VIEW_ID = 0x00ff0004;
    static final int ERROR_VIEW_ID = 0x00ff0005;

    /**
     * Values accepted by setListMode. The mode must be chosen before onCreateView, because it
     * decides which list widget is built and which bind method ensureContent runs.
     */
    public static final int MODE_LIST = 0x01;
    public static final int MODE_RECYCLER = 0x02;
    ListAdapter adapter;
    View contentContainer;
    View emptyView;
    /**
     * Set to true by binding to match the fresh layout, where the content frame is visible and the
     * progress panel is gone; reset to false in onDestroyView.
     */
    boolean loading;
    View progressView;
    RecyclerViewCompat recyclerView;
    RecyclerViewCompat.Adapter2 recyclerAdapter;
    CharSequence title;
    ListView listView;
    private int listMode = MODE_LIST;
    private final Handler handler = new Handler();
    /**
     * Fields are copied to locals and null-checked, so a run after onDestroyView has cleared the
     * views does nothing.
     */
    private final Runnable focusRunnable = new Runnable() {
        public void run() {
            if (listMode == MODE_LIST) {
                ListView localListView = listView;
                if (localListView != null) {
                    localListView.focusableViewAvailable(localListView);
                }
            }
            if (listMode == MODE_RECYCLER) {
                ViewGroup localRecyclerView = recyclerView;
                if (localRecyclerView != null) {
                    localRecyclerView.focusableViewAvailable(localRecyclerView);
                }
            }
        }
    };
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the row index to an adapter index: with two header views, a tap on row 5
            // becomes position 3.
            position -= getListView().getHeaderViewsCount();
            // Taps on header or footer rows fall outside 0..count-1 of the stored adapter and are
            // dropped.
            if ((getListAdapter() != null) && (position >= 0) && (position < getListAdapter().getCount())) {
                BaseListFragment.this.onListItemClick((ListView) parent, view, position, id);
            }
        }
    };
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewsCount;
            try {
                // getListView calls ensureContent, which throws IllegalStateException once the
                // fragment has no view; the long click is then reported as not handled.
                headerViewsCount = getListView().getHeaderViewsCount();
            } catch (IllegalStateException e) {
                return false;
            }
            position -= headerViewsCount;
            // Short-circuit order means onListItemLongClick only runs for real item rows, and its
            // return value decides whether the long click is consumed.
            return (getListAdapter() != null) && (position >= 0) && (position < getListAdapter().getCount()) && (BaseListFragment.this.onListItemLongClick((ListView) parent, view, position, id));
        }
    };

    /**
     * Wraps the empty view and the error view in one FrameLayout, each centred. Either creator may
     * return null, and the wrapper exists if at least one of them returns a view.
     */
    private View createEmptyLayout() {
        View emptyLayout = createEmptyView();
        FrameLayout frameLayout;
        if (emptyLayout != null) {
            emptyLayout.setId(EMPTY_VIEW_ID);
            frameLayout = new FrameLayout(getActivity());
            frameLayout.addView(emptyLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            frameLayout = null;
        }

        View errorView = createErrorView();
        if (errorView != null) {
            errorView.setId(ERROR_VIEW_ID);
            // The error view starts hidden; setEmptyState swaps it with the empty view.
            errorView.setVisibility(View.GONE);
            if (null == frameLayout) {
                frameLayout = new FrameLayout(getActivity());
            }
            frameLayout.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        if (null != frameLayout) {
            // bindListView and bindRecyclerView look up this id to register the frame as the
            // list's empty view.
            frameLayout.setId(android.R.id.empty);
        }

        return frameLayout;
    }

    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.info_empty_view, null);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(getEmptyText());
        return emptyView;
    }

    protected View createErrorView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.error_default, null);
        ((EmptyPage) emptyView).setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the progress panel before the subclass reloads in onRetry.
                setLoading(false);
                onRetry();
            }
        });
        return emptyView;
    }

    protected View createListView() {
        ListView listView = new ListView(getActivity());
        // bindListView finds the list by android.R.id.list, so an override must keep this id.
        listView.setId(android.R.id.list);
        listView.setDrawSelectorOnTop(true);
        return listView;
    }

    protected LinearLayout createProgressView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Hidden at first; setLoading decides when it shows.
        linearLayout.setVisibility(View.GONE);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(LayoutInflater.from(context).inflate(R.layout.progress_layout, null), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    protected View createRecyclerView() {
        RecyclerViewCompat recyclerView = new RecyclerViewCompat(getActivity());
        recyclerView.setId(android.R.id.list);
        return recyclerView;
    }

    /**
     * Dispatches on listMode. Both bind methods return at once when already bound, so this is
     * cheap to call from every accessor.
     */
    protected void ensureContent() {
        if (listMode == MODE_LIST) {
            bindListView();
        } else {
            bindRecyclerView();
        }
    }

    protected void bindListView() {
        if (listView != null) {
            return;
        }

        View rootView = getView();
        if (rootView == null) {
            // Reached while getView returns null, such as after onDestroyView.
            throw new IllegalStateException("Content view not yet created");
        } else {
            // A root that is itself a ListView has no progress, container or empty views to look
            // up.
            if (rootView instanceof ListView) {
                listView = (ListView) rootView;
            } else {
                emptyView = rootView.findViewById(android.R.id.empty);
                progressView = rootView.findViewById(PROGRESS_CONTAINER_ID);
                contentContainer = rootView.findViewById(LIST_CONTAINER_ID);
                View used = rootView.findViewById(android.R.id.list);
                if (!(used instanceof ListView)) {
                    if (used == null) {
                        throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
                    } else {
                        throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a ListView class");
                    }
                } else {
                    listView = (ListView) used;
                    if (emptyView != null) {
                        // The ListView then shows the empty/error frame instead of itself whenever
                        // the adapter is null or empty.
                        listView.setEmptyView(emptyView);
                    }
                }
            }

            // Set before the adapter and progress steps, so setListAdapter does not toggle panels
            // and setLoading(false) below is not skipped as a no-op.
            loading = true;
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
            if (adapter != null) {
                // An adapter set before the view existed was only stored. Clearing the field and
                // setting it again attaches it to the new ListView, and because loading is already
                // true the content stays visible.
                ListAdapter adapter = this.adapter;
                this.adapter = null;
                setListAdapter(adapter);
            } else {
                if (progressView != null) {
                    // With no adapter yet, the progress panel is shown until setListAdapter
                    // supplies one.
                    setLoading(false);
                }
            }
            handler.post(focusRunnable);
        }
    }

    /**
     * Same steps as bindListView for MODE_RECYCLER, except that no click listeners are attached.
     */
    protected void bindRecyclerView() {
        if (recyclerView != null) {
            return;
        }

        View rootView = getView();
        if (rootView == null) {
            throw new IllegalStateException("Content view not yet created");
        } else {
            if (rootView instanceof RecyclerViewCompat) {
                recyclerView = (RecyclerViewCompat) rootView;
            } else {
                emptyView = rootView.findViewById(android.R.id.empty);
                progressView = rootView.findViewById(PROGRESS_CONTAINER_ID);
                contentContainer = rootView.findViewById(LIST_CONTAINER_ID);
                View used = rootView.findViewById(android.R.id.list);
                if (!(used instanceof RecyclerViewCompat)) {
                    if (used == null) {
                        throw new RuntimeException("Your content must have a RecyclerView whose id attribute is 'android.R.id.list'");
                    } else {
                        throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a RecyclerView class");
                    }
                } else {
                    recyclerView = (RecyclerViewCompat) used;
                    if (emptyView != null) {
                        recyclerView.setEmptyView(emptyView);
                    }
                }
            }

            loading = true;
            if (recyclerAdapter != null) {
                RecyclerViewCompat.Adapter2 adapter = this.recyclerAdapter;
                this.recyclerAdapter = null;
                setRecyclerAdapter(adapter);
            } else {
                if (progressView != null) {
                    setLoading(false);
                }
            }
            handler.post(focusRunnable);
        }
    }

    protected CharSequence getEmptyText() {
        return getString(R.string.empty_info);
    }

    public ListView getListView() {
        ensureContent();
        return listView;
    }

    public RecyclerViewCompat getRecyclerView() {
        ensureContent();
        return recyclerView;
    }

    /**
     * Uses listView, which is only bound in MODE_LIST.
     */
    public long getSelectedItemId() {
        ensureContent();
        return listView.getSelectedItemId();
    }

    public int getSelectedItemPosition() {
        ensureContent();
        return listView.getSelectedItemPosition();
    }

    /**
     * Shows the empty text when hasError is false and the error view when it is true.
     * ensureContent runs first so that emptyView is resolved.
     */
    public void setEmptyState(boolean hasError) {
        ensureContent();
        View infoView = getEmptyInfoView();
        if (infoView != null) {
            infoView.setVisibility(hasError ? View.GONE : View.VISIBLE);
        }
        View errorView = getErrorView();
        if (errorView != null) {
            errorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Example: with the list bound, progress showing (loading false) and no previous adapter, the
     * first adapter hides the progress and shows the content frame. Replacing an existing adapter
     * leaves the panels alone, and before binding the adapter is only stored.
     */
    public void setListAdapter(ListAdapter listAdapter) {
        boolean hadAdapter = adapter != null;
        adapter = listAdapter;
        if (listView != null) {
            listView.setAdapter(listAdapter);
            if (!loading && !hadAdapter) {
                setLoading(true);
            }
        }
    }

    /**
     * true shows the content frame and hides the progress panel; false shows progress and hides
     * the content frame.
     */
    public void setLoading(boolean isLoading) {
        ensureContent();
        if (loading == isLoading) {
            return;
        }
        loading = isLoading;
        if (isLoading) {
            if (null != progressView) {
                progressView.setVisibility(View.GONE);
            }
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            if (null != progressView) {
                progressView.setVisibility(View.VISIBLE);
            }
            contentContainer.setVisibility(View.GONE);
        }
    }

    public void setRecyclerAdapter(RecyclerViewCompat.Adapter2 recyclerAdapter2) {
        boolean hadAdapter = recyclerAdapter != null;
        recyclerAdapter = recyclerAdapter2;
        if (recyclerView != null) {
            recyclerView.setAdapter2(recyclerAdapter2);
            if (!loading && !hadAdapter) {
                setLoading(true);
            }
        }
    }

    /**
     * The position counts header rows as ListView positions do; listView is only bound in
     * MODE_LIST.
     */
    public void setSelection2(int position) {
        ensureContent();
        listView.setSelection(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        FrameLayout rootFrame = new FrameLayout(activity);
        LinearLayout progressView = createProgressView(activity);
        // If an override returns null, no progress panel exists and setLoading only toggles the
        // content frame.
        if (progressView != null) {
            progressView.setId(PROGRESS_CONTAINER_ID);
            rootFrame.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        FrameLayout contentFrame = new FrameLayout(activity);
        contentFrame.setId(LIST_CONTAINER_ID);

        View emptyLayout = createEmptyLayout();
        if (emptyLayout != null) {
            contentFrame.addView(emptyLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // listMode is read here, so changing it afterwards leaves ensureContent looking for a
        // widget type that was never built.
        View contentView = (listMode == MODE_LIST) ? createListView() : createRecyclerView();
        contentFrame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootFrame.addView(contentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootFrame;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(focusRunnable);
        // Clearing the cached views makes the next ensureContent bind to the new view; adapter and
        // recyclerAdapter are kept and reattached there.
        listView = null;
        loading = false;
        contentContainer = null;
        progressView = null;
        emptyView = null;
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureContent();
    }

    /**
     * Looks inside the empty frame cached by binding, so emptyView must be non-null, which needs
     * both an empty layout and a bound view.
     */
    public View getEmptyInfoView() {
        return emptyView.findViewById(EMPTY_VIEW_ID);
    }

    public View getErrorView() {
        return emptyView.findViewById(ERROR_VIEW_ID);
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public RecyclerViewCompat.Adapter2 getRecyclerAdapter() {
        return recyclerAdapter;
    }

    /**
     * Called from the click listener with an adapter position that excludes header rows; empty by
     * default.
     */
    public void onListItemClick(ListView listView, View view, int position, long id) {

    }

    public boolean onListItemLongClick(ListView listView, View view, int position, long id) {
        return false;
    }

    /**
     * Invoked by the error view's retry button after the progress panel is shown.
     */
    protected void onRetry() {
    }

    /**
     * Any other value leaves the mode unchanged; for example, setListMode(3) keeps MODE_LIST.
     */
    public void setListMode(int mode) {
        if (mode == MODE_LIST || mode == MODE_RECYCLER) {
            listMode = mode;
        }
    }

}
