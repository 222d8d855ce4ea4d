/*
 * Bundles a view, its owning BaseFragment and a tag with a witnessed flag. All three references
 * can be swapped through setters, while the flag starts false and only ever changes to true.
 */
package com.sankuai.android.spawn.base;

import android.view.View;

public class WitnessComponent {
    private String tag;

    private BaseFragment fragment;

    private View view;

    private boolean witnessed;

    public WitnessComponent(View view, BaseFragment fragment, String tag) {
        this.view = view;
        this.fragment = fragment;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public View getView() {
        return view;
    }

    public boolean isWitnessed() {
        return witnessed;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * No method clears the flag, so the component stays witnessed even if its view or fragment is
     * later replaced.
     */
    public void markWitnessed() {
        this.witnessed = true;
    }

    public void setView(View view) {
        this.view = view;
    }
}
