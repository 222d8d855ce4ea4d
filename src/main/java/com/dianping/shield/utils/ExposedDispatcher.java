/*
 * Queues exposure actions and tells them to their cells on the main thread in one batch per post.
 * The first action added to an empty queue posts the dispatch runnable, and later actions join
 * that batch until it runs. An action whose exposed flag is false is not queued: it removes every
 * queued action for the same cell, adapter flag, section, row and cell type. The runnable copies
 * and empties the queue under its lock, then tells each cell outside the lock.
 */
package com.dianping.shield.utils;

import android.os.Handler;
import android.os.Looper;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposedAction;
import com.dianping.shield.feature.CellExposedInterface;
import com.dianping.shield.feature.ExposedInterface;
import com.dianping.shield.feature.ExtraCellExposedInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tells the cells what was shown, on the main thread once the exposure engine's pass is over. A
 * cell or row that goes out of sight before then was not shown: its pending exposure is dropped.
 */
public class ExposedDispatcher {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<ExposedAction> pending = new ArrayList<>();
    private final Runnable dispatch = new Runnable() {
        @Override
        public void run() {
            ArrayList<ExposedAction> actions;
            synchronized (pending) {
                // Copying under the lock and telling outside it lets a cell add actions while it
                // is being told; those actions go into the next batch, because the emptied queue
                // posts again.
                actions = new ArrayList<>(pending);
                pending.clear();
            }
            for (ExposedAction action : actions) {
                expose(action);
            }
        }
    };

    public void addExposedAction(ExposedAction action) {
        synchronized (pending) {
            // A withdrawal tells no callback; it only cancels exposures still queued for the same
            // target.
            if (!action.exposed) {
                Iterator<ExposedAction> iterator = pending.iterator();
                while (iterator.hasNext()) {
                    if (sameTarget(iterator.next(), action)) {
                        iterator.remove();
                    }
                }
                return;
            }
            // A non-empty queue already has the runnable posted, so each batch is posted once.
            if (pending.isEmpty()) {
                handler.post(dispatch);
            }
            pending.add(action);
        }
    }

    /** Drops the exposures not told yet. */
    public void clear() {
        synchronized (pending) {
            pending.clear();
            handler.removeCallbacks(dispatch);
        }
    }

    /** Tells the exposures not told yet at once, and starts afresh. */
    public void clearAll() {
        handler.removeCallbacks(dispatch);
        // Unlike the posted dispatch, this runs on the calling thread.
        dispatch.run();
    }

    private static boolean sameTarget(ExposedAction a, ExposedAction b) {
        // The cell is compared by identity, and section, row and type are compared with ==.
        return a.sectionCellInterface == b.sectionCellInterface && a.isAdapter == b.isAdapter
                && a.section == b.section && a.row == b.row && a.cellType == b.cellType;
    }

    private static void expose(ExposedAction action) {
        // Adapter-level actions go to ExposedInterface, normal cells to CellExposedInterface with
        // section and row, and other cell types to ExtraCellExposedInterface with section and
        // type; a cell that does not implement the matching interface is skipped.
        if (action.isAdapter) {
            if (action.sectionCellInterface instanceof ExposedInterface) {
                ((ExposedInterface) action.sectionCellInterface).onExposed();
            }
        } else if (action.cellType == CellType.NORMAL) {
            if (action.sectionCellInterface instanceof CellExposedInterface) {
                ((CellExposedInterface) action.sectionCellInterface).onCellExposed(action.section, action.row);
            }
        } else if (action.sectionCellInterface instanceof ExtraCellExposedInterface) {
            ((ExtraCellExposedInterface) action.sectionCellInterface).onExtraCellExposed(action.section, action.cellType);
        }
    }
}
