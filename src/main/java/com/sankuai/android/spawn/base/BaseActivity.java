package com.sankuai.android.spawn.base;

import com.sankuai.android.spawn.roboguice.RoboActionBarActivity;

/**
 * Activity base of spawn's screens: an action-bar activity with a hook that subclasses override to
 * handle an exception their work ran into.
 */
public class BaseActivity extends RoboActionBarActivity {

    /**
     * Told of an exception a subclass's work ran into; by default nothing is done with it.
     */
    protected void onException(Exception e) {
    }
}
