/*
 * Hosts a Shield page inside a fragment. A page container built in onCreate supplies the
 * fragment's view, and a cell manager is bound to the container's agent view once that view
 * exists. Each lifecycle, saved-state and activity-result callback shown is passed to the
 * container after the fragment's own super call.
 */
package com.dianping.voyager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.manager.ShieldNodeCellManager;

/**
 * A Shield page in a fragment: its page container, in whose list the cell manager lays out the
 * page's agents' cells, with the fragment's lifecycle passed on to the container.
 */
public class CommonShieldFragment extends Fragment {

    protected CommonPageContainer pageContainer;
    protected ShieldNodeCellManager cellManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are built in onCreate with the fragment's context, so they exist before
        // onCreateView, which uses them without a null check.
        pageContainer = new CommonPageContainer(getContext());
        cellManager = new ShieldNodeCellManager(getContext());
        pageContainer.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container must create its views first; only then does getAgentContainerView have a
        // view for the cell manager to attach to.
        View view = pageContainer.onCreateView(inflater, container, savedInstanceState);
        cellManager.attachContainer(pageContainer.getAgentContainerView());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageContainer.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageContainer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageContainer.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        pageContainer.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pageContainer.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pageContainer.onActivityResult(requestCode, resultCode, data);
    }
}
