package com.dianping.shield.component.interfaces;

import androidx.annotation.NonNull;

import com.dianping.shield.component.widgets.PageContainerRecyclerView;

/**
 * Told when the user starts dragging the page container's list and when the drag ends, with the
 * fling velocity it ended with.
 */
public interface OnDragStatusListener {

    void onDragStart(@NonNull PageContainerRecyclerView recyclerView);

    void onDragEnd(@NonNull PageContainerRecyclerView recyclerView, float velocityX, float velocityY);
}
