package com.sankuai.android.spawn.roboguice;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The spawn screens' fragment base: a fragment that reaches the action bar of its activity.
 */
public class RoboFragment extends Fragment {

    public ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
