/*
 * Describes one page module for exposure tracking: a time, module and page names, a tag, an
 * exposed flag, and a Fragment or View whose on-screen visibility can be checked. Both checks end
 * in getGlobalVisibleRect, which is false when no part of the view is on screen.
 */
package com.meituan.android.base.analyse;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;

public class ObservableModule {

	private Fragment fragment;
	private long timeMillis;
	private String moduleName;
	private String pageName;
	private boolean exposed = false;
	private String tag;
	private View view;
	public ObservableModule(long timeMillis, String moduleName, String pageName) {
		super();
		this.timeMillis = timeMillis;
		this.moduleName = moduleName;
		this.pageName = pageName;
	}

	public boolean isFragmentVisible() {

		// A fragment counts only when it is visible and resumed; then its root view must also show
		// on screen.
		if (fragment != null && fragment.isVisible() && fragment.isResumed()) {
			return isGlobalVisible(fragment.getView());
		}
		return false;
	}

	public boolean isGlobalVisible(View view) {

		Rect visibleRect = new Rect();
		// A null view, or one without a parent, is treated as off screen.
		if (view == null || view.getParent() == null)
			return false;
		return view.getGlobalVisibleRect(visibleRect);
	}

	public boolean isViewVisible() {

		// Only VISIBLE passes; INVISIBLE and GONE give false without measuring.
		if (view != null && view.getVisibility() == View.VISIBLE) {
			return isGlobalVisible(view);
		}
		return false;
	}
	
	public Fragment getFragment() {
		return fragment;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getPageName() {
		return pageName;
	}

	public String getTag() {
		return tag;
	}

	public View getView() {
		return view;
	}

	public boolean isExposed() {
		return exposed;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setExposed(boolean exposed) {
		this.exposed = exposed;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setView(View view) {
		this.view = view;
	}

}
