package com.meituan.android.mrn.component.mrnwebview;

/**
 * Adds the host app's analytics parameters to the links that MRN web views open.
 */
public interface OnAppendAnalyzeParamsListener {
}
