/*
 * Queues move-status actions and tells them on the main thread in batches, as ExposedDispatcher
 * does but with no withdrawal: each action added is told, in the order it was added. The first
 * action into an empty queue posts the runnable, which copies and empties the queue under the lock
 * before telling.
 */
package com.dianping.shield.utils;

import android.os.Handler;
import android.os.Looper;

import com.dianping.shield.entity.MoveStatusAction;

import java.util.ArrayList;

/**
 * Tells the cells their move statuses on the main thread, in the order the exposure engine found
 * them, once its pass is over.
 */
public class MoveStatusDispatcher {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<MoveStatusAction> pending = new ArrayList<>();
    private final Runnable dispatch = new Runnable() {
        @Override
        public void run() {
            ArrayList<MoveStatusAction> actions;
            synchronized (pending) {
                actions = new ArrayList<>(pending);
                pending.clear();
            }
            for (MoveStatusAction action : actions) {
                // Each action goes only to the first of its three interfaces that is set; an
                // action with none of them set is skipped.
                if (action.moveStatusInterface != null) {
                    action.moveStatusInterface.onMoveStatusChanged(action.exposeScope, action.scrollDirection);
                } else if (action.cellMoveStatusInterface != null) {
                    action.cellMoveStatusInterface.onCellMoveStatusChanged(action.exposeScope, action.scrollDirection, action.section, action.row);
                } else if (action.extraCellMoveStatusInterface != null) {
                    action.extraCellMoveStatusInterface.onExtraCellMoveStatusChanged(action.exposeScope, action.scrollDirection, action.section, action.cellType);
                }
            }
        }
    };

    public void addMoveStatusAction(MoveStatusAction action) {
        synchronized (pending) {
            // A non-empty queue already has the runnable posted, so each batch posts once.
            if (pending.isEmpty()) {
                handler.post(dispatch);
            }
            pending.add(action);
        }
    }

    /** Drops the statuses not told yet. */
    public void clear() {
        synchronized (pending) {
            pending.clear();
            // With the queue empty again, the next add posts afresh, so removing this post loses
            // no later action.
            handler.removeCallbacks(dispatch);
        }
    }
}
