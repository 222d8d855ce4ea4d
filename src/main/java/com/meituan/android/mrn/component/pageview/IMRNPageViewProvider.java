/*
 * Factory contract that builds a Fragment for a page URL and reports its status through the given
 * callback.
 */
package com.meituan.android.mrn.component.pageview;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface IMRNPageViewProvider {
  Fragment createFragment(Context context, String pageUrl, IMRNPageViewCallback callback);
}
