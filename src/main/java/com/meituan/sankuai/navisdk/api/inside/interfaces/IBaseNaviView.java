/*
 * Lifecycle hooks for a navigation view: a visibility toggle plus show, hide, resume and destroy.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

public interface IBaseNaviView {
    void setViewVisible(boolean isVisible);

    public void onShow();

    public void onHide();

    public void onDestroyView();

    public void onResumeView();
}
