/*
 * Builds a FrameLayout that stacks four children from overridable factories: a content view
 * holding a progress indicator, an empty view, an error view and a custom view. The first three
 * get fixed ids so that showState can find them again and make one visible while hiding the rest.
 * Until showState is first called, all four stay visible and overlap. showState needs the view
 * that onCreateView returned, so it can only run after that point.
 */
package com.sankuai.android.spawn.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.android.spawn.R;

public abstract class BaseDetailFragment extends BaseFragment {
    private View customView;

    /**
     * These ids are set in code in onCreateView rather than taken from a layout, and showState
     * looks the children up by them.
     */
    static final int progressViewId = 0xFF0002;
    static final int emptyViewId = 0xFF0004;
    static final int errorViewId = 0xFF0005;

    /**
     * The values match the switch cases in showState, where 0 shows the content view built by
     * createContentView.
     */
    protected final int stateContent = 0;
    protected final int stateCustom = 1;
    protected final int stateEmpty = 2;
    protected final int stateError = 3;

    protected View createEmptyView () {
        TextView myTextView = new TextView(getActivity());
        myTextView.setText(getEmptyText());
        return myTextView;
    }

    protected View createErrorView() {
        // The view is inflated without a parent, so its root layout params are dropped and
        // onCreateView supplies centered FrameLayout params.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.error, null);
        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorClick();
            }
        });
        return view;
    }

    protected View createContentView( Context context ){
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(createProgressView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    // Shows only the view that belongs to the given state; unknown states hide all of them.
    protected void showState(int state) {

        boolean progress = false, error = false, empty = false, custom = false;
        switch( state ) {
            case 0:
                progress = true;
                break;
            case 1:
                custom = true;
                break;
            case 2:
                empty = true;
                break;
            case 3:
                error = true;
                break;
        }
        // getView() is null before onCreateView or after the view is destroyed, and this line then
        // throws a NullPointerException.
        getView().findViewById( progressViewId ).setVisibility( progress ? View.VISIBLE:View.GONE);
        getView().findViewById( errorViewId ).setVisibility( error ? View.VISIBLE:View.GONE);
        getView().findViewById( emptyViewId ).setVisibility( empty ? View.VISIBLE:View.GONE );
        if( customView!=null)
            customView.setVisibility( custom ? View.VISIBLE :View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        FrameLayout frameLayout = new FrameLayout(activity);

        // The order of addView sets drawing order, so later children draw over earlier ones and
        // the custom view ends up on top.
        View contentView = createContentView(activity);
        contentView.setId(progressViewId);
        frameLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View emptyView = createEmptyView();
        emptyView.setId(emptyViewId);
        frameLayout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        View errorView = createErrorView();
        errorView.setId(errorViewId);
        frameLayout.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The custom view gets no id, so it is kept in a field. The default factory returns
        // another empty-text view, so the custom state looks like the empty state unless a
        // subclass overrides it.
        customView = createCustomView();
        frameLayout.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ));


        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    protected View createCustomView() {
        return createEmptyView();
    }

    protected View createProgressView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
    }

    protected CharSequence getEmptyText() {
        return getString(R.string.empty_info);
    }

    /**
     * This no-op hook runs on clicks anywhere on the error view. A subclass typically retries
     * here.
     */
    protected void onErrorClick() {
    }
}
