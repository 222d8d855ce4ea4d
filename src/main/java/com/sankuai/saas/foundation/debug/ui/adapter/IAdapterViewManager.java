/*
 * Lets the adapter build row holders per view type without knowing the concrete holder classes.
 */
package com.sankuai.saas.foundation.debug.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

public interface IAdapterViewManager {
    RecyclerViewHolder createViewHolder(Context context, ViewGroup parent, int viewType);
}
