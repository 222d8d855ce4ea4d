// Stand-in for the GA statistics SDK's exposure listener (told when a view's block is exposed in its parent).
package com.dianping.judas.interfaces;

import android.view.ViewGroup;

public interface OnExposeListener {

    void onExpose(ViewGroup parent);
}
