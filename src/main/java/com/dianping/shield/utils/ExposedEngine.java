/*
 * Tracks which cells and adapters of a sectioned list are visible from one pass to the next, and
 * turns the changes into exposure callbacks and move-status callbacks. Each visibility pass goes
 * to updateExposed. It diffs the pass against the previous cell list and the previous per-adapter
 * map, then queues ExposedActions on exposedDispatcher and MoveStatusActions on
 * moveStatusDispatcher. saveExposedSnapshot feeds dispatchLastMoveStatus, which replays visible
 * state from a stored snapshot. dispatchCurrentMoveStatus does the same for the live map. The
 * pageBack flag, set by a PAGE_BACK replay, mutes move-status posts in the next update until an
 * adapter is seen in two passes in a row. removeAdapters is the only path that calls move-status
 * listeners directly instead of queueing them.
 */
package com.dianping.shield.utils;

import android.util.Pair;

import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.entity.AdapterExposedList;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ExposedAction;
import com.dianping.shield.entity.ExposedInfo;
import com.dianping.shield.entity.MoveStatusAction;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.CellExposedInterface;
import com.dianping.shield.feature.CellMoveStatusInterface;
import com.dianping.shield.feature.ExposedInterface;
import com.dianping.shield.feature.ExtraCellExposedInterface;
import com.dianping.shield.feature.ExtraCellMoveStatusInterface;
import com.dianping.shield.feature.MoveStatusInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds visibility state across calls, so one instance must stay with one list. Only updateExposed
 * is synchronized; the other methods read and write the same collections without a lock.
 */
public class ExposedEngine {
    /**
     * Cell entries reported by the most recent updateExposed pass. After that pass this is the
     * very list object the caller passed in, so the caller and this engine share it.
     */
    ArrayList<ExposedInfo> exposedInfos = new ArrayList<>();
    /**
     * Per-adapter grouping of the latest pass. An adapter counts as fully exposed when
     * partialCells is empty and exposedCells.size() equals getItemCount(). For example, 3 exposed
     * cells of 3 items is fully exposed, but 2 exposed plus 1 partial is not.
     */
    HashMap<PieceAdapter, AdapterExposedList> currentExposedMap = new HashMap<>();
    /**
     * Snapshot taken by saveExposedSnapshot. It is read only by dispatchLastMoveStatus and is
     * otherwise touched only by clearLastExposed and removeAdapters.
     */
    HashMap<PieceAdapter, AdapterExposedList> lastExposedMap = new HashMap<>();
    /**
     * Adapters that were in the snapshot when a PAGE_BACK replay ran. A STATIC update skips
     * adapter-level move-status posts for these adapters while pageBack is set.
     */
    HashMap<PieceAdapter, AdapterExposedList> pageBackExposedMap = new HashMap<>();
    /**
     * Collects queued exposure actions. When they are delivered depends on ExposedDispatcher.
     */
    ExposedDispatcher exposedDispatcher = new ExposedDispatcher();
    /**
     * Collects queued move-status actions. clearMoveStatus empties it.
     */
    MoveStatusDispatcher moveStatusDispatcher = new MoveStatusDispatcher();
    /**
     * Set by dispatchLastMoveStatus(PAGE_BACK). While true, updateExposed posts no cell-level move
     * status. It is cleared only when updateExposed finds an adapter that was also present in the
     * previous pass.
     */
    boolean pageBack = false;

    /**
     * Calls the listener right away instead of queueing it. The adapter-level interface is used
     * only when isAdapter is true. Otherwise NORMAL cells go to the cell interface and every other
     * cell type, including null, goes to the extra-cell interface. If the object implements none
     * of the matching interfaces, nothing happens.
     */
    private void dispatchMoveStatus(SectionCellInterface sectionCellInterface, ExposeScope exposeScope, ScrollDirection scrollDirection, int section, int row, CellType cellType, boolean exposed, boolean isAdapter) {
        if (sectionCellInterface instanceof MoveStatusInterface && isAdapter) {
            ((MoveStatusInterface) sectionCellInterface).onMoveStatusChanged(exposeScope, scrollDirection);
        } else if (cellType == CellType.NORMAL && sectionCellInterface instanceof CellMoveStatusInterface && !isAdapter) {
            ((CellMoveStatusInterface) sectionCellInterface).onCellMoveStatusChanged(exposeScope, scrollDirection, section, row);
        } else if (cellType != CellType.NORMAL && sectionCellInterface instanceof ExtraCellMoveStatusInterface && !isAdapter) {
            ((ExtraCellMoveStatusInterface) sectionCellInterface).onExtraCellMoveStatusChanged(exposeScope, scrollDirection, section, cellType);
        }
    }

    /**
     * Same routing as dispatchMoveStatus, but it wraps the arguments in a MoveStatusAction, stores
     * the matching listener on it and queues it on moveStatusDispatcher. An object that matches no
     * branch queues nothing.
     */
    private void postMoveStatus(SectionCellInterface sectionCellInterface, ExposeScope exposeScope, ScrollDirection scrollDirection, int section, int row, CellType cellType, boolean exposed, boolean isAdapter) {
        if (sectionCellInterface instanceof MoveStatusInterface && isAdapter) {
            MoveStatusAction moveStatusAction = new MoveStatusAction(exposeScope, scrollDirection, section, row, cellType, exposed, isAdapter);
            moveStatusAction.moveStatusInterface = (MoveStatusInterface) sectionCellInterface;
            moveStatusDispatcher.addMoveStatusAction(moveStatusAction);
        } else if (cellType == CellType.NORMAL && sectionCellInterface instanceof CellMoveStatusInterface && !isAdapter) {
            MoveStatusAction moveStatusAction = new MoveStatusAction(exposeScope, scrollDirection, section, row, cellType, exposed, isAdapter);
            moveStatusAction.cellMoveStatusInterface = (CellMoveStatusInterface) sectionCellInterface;
            moveStatusDispatcher.addMoveStatusAction(moveStatusAction);
        } else if (cellType != CellType.NORMAL && sectionCellInterface instanceof ExtraCellMoveStatusInterface && !isAdapter) {
            MoveStatusAction moveStatusAction = new MoveStatusAction(exposeScope, scrollDirection, section, row, cellType, exposed, isAdapter);
            moveStatusAction.extraCellMoveStatusInterface = (ExtraCellMoveStatusInterface) sectionCellInterface;
            moveStatusDispatcher.addMoveStatusAction(moveStatusAction);
        }
    }

    /**
     * Returns null when the section cell implements neither exposure interface, or when cellType
     * is not NORMAL, HEADER or FOOTER. A null scope fails every PX and COMPLETE comparison below,
     * so only the unconditional exposure actions fire for such cells.
     */
    private ExposeScope getExposeScope(SectionCellInterface sectionCellInterface, CellType cellType, Pair<Integer, Integer> pair) {
        ExposeScope exposeScope = null;

        if (sectionCellInterface instanceof CellExposedInterface && cellType == CellType.NORMAL) {
                exposeScope = ((CellExposedInterface) sectionCellInterface).getCellExposeScope(pair.first, pair.second);
        } else if (sectionCellInterface instanceof ExtraCellExposedInterface
                && (cellType == CellType.HEADER || cellType == CellType.FOOTER)) {
            // Header and footer scopes are looked up by section alone; the row half of the pair is
            // not passed.
            exposeScope = ((ExtraCellExposedInterface) sectionCellInterface).getExtraCellExposeScope(pair.first, cellType);
        }

        return exposeScope;
    }

    /**
     * Linear scan using equals, so the list may hold duplicates or be empty. An empty list matches
     * nothing.
     */
    private boolean containsAdapter(PieceAdapter pieceAdapter, ArrayList<PieceAdapter> pieceAdapters) {
        for (PieceAdapter pieceAdapter1 : pieceAdapters) {
            if (pieceAdapter1.equals(pieceAdapter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replays the snapshot as "exposed" move-status events for every adapter and cell in it, for
     * example so listeners hear about content that is visible again. All events are queued, none
     * are called directly.
     */
    public void dispatchLastMoveStatus(ScrollDirection scrollDirection) {


        for (Map.Entry<PieceAdapter, AdapterExposedList> entry : lastExposedMap.entrySet()) {
            SectionCellInterface sectionCellInterface = entry.getKey().getSectionCell();
            if (sectionCellInterface instanceof MoveStatusInterface) {
                AdapterExposedList adapterExposedList = entry.getValue();
                // A fully exposed adapter gets PX followed by COMPLETE. Any other adapter gets PX
                // only.
                if (adapterExposedList.partialCells.isEmpty() && adapterExposedList.exposedCells.size() == entry.getKey().getItemCount()) {
                    postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, -1, -1, null, true, true);
                    postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, -1, -1, null, true, true);
                } else {
                    postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, -1, -1, null, true, true);
                }
            }
            // Only CellMoveStatusInterface is checked here. postMoveStatus routes each cell by
            // type, so a header or footer is queued only if the same object also implements
            // ExtraCellMoveStatusInterface.
            if (sectionCellInterface instanceof CellMoveStatusInterface) {
                ArrayList<Pair<Integer, Integer>> exposedCells = entry.getValue().exposedCells;
                for (Pair<Integer, Integer> pair : entry.getValue().partialCells) {
                    // The stored pairs are raw (section, position) values. makePair converts them
                    // to the section and row values that listeners receive.
                    CellType cellType1 = entry.getKey().getCellType(pair.first, pair.second);
                    Pair<Integer, Integer> sectionRowPair = entry.getKey().makePair(pair.first, pair.second);
                    postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType1, true, false);
                }
                for (Pair<Integer, Integer> pair : exposedCells) {
                    CellType cellType1 = entry.getKey().getCellType(pair.first, pair.second);
                    Pair<Integer, Integer> sectionRowPair = entry.getKey().makePair(pair.first, pair.second);
                    postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType1, true, false);
                    postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType1, true, false);
                }
            }
            // Remembers every replayed adapter, so the next STATIC update does not post its
            // adapter-level move status a second time.
            if (scrollDirection == ScrollDirection.PAGE_BACK) {
                pageBackExposedMap.put(entry.getKey(), entry.getValue());
            }
        }
        // Set after the loop, so it is set even when the snapshot is empty.
        if (scrollDirection == ScrollDirection.PAGE_BACK) {
            pageBack = true;
        }
    }

    /**
     * Counterpart of dispatchLastMoveStatus for the live map: it queues exposed=false move-status
     * events for each current adapter and cell. It does not change pageBack or any map.
     */
    public void dispatchCurrentMoveStatus(ScrollDirection scrollDirection) {


        for (Map.Entry<PieceAdapter, AdapterExposedList> entry : currentExposedMap.entrySet()) {
            SectionCellInterface sectionCellInterface = entry.getKey().getSectionCell();
            if (sectionCellInterface instanceof MoveStatusInterface) {
                // Only COMPLETE is posted at adapter level here, whatever the adapter's coverage.
                postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, -1, -1, null, false, true);
            }
            if (sectionCellInterface instanceof CellMoveStatusInterface) {
                ArrayList<Pair<Integer, Integer>> exposedCells = entry.getValue().exposedCells;
                for (Pair<Integer, Integer> pair : entry.getValue().partialCells) {
                    CellType cellType1 = entry.getKey().getCellType(pair.first, pair.second);
                    Pair<Integer, Integer> sectionRowPair = entry.getKey().makePair(pair.first, pair.second);
                    postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType1, false, false);
                }
                for (Pair<Integer, Integer> pair : exposedCells) {
                    CellType cellType1 = entry.getKey().getCellType(pair.first, pair.second);
                    Pair<Integer, Integer> sectionRowPair = entry.getKey().makePair(pair.first, pair.second);
                    postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType1, false, false);
                    postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType1, false, false);
                }
            }
        }
    }

    /**
     * Drops the current cell list and adapter map. The snapshot, the page-back state and the
     * queued move-status actions stay. Compare with clearExposedStateAndDispatch, which differs
     * only in the dispatcher call.
     */
    public void clearExposedState() {
        exposedInfos.clear();
        currentExposedMap.clear();
        exposedDispatcher.clear();
    }

    /**
     * Sends leave events synchronously for each removed adapter that is still in the current map,
     * then deletes its entries from the cell list and all three maps.
     */
    public void removeAdapters(ArrayList<PieceAdapter> pieceAdapters) {
        // When the current map is empty the method returns here. This also skips the cleanup of
        // exposedInfos, lastExposedMap and pageBackExposedMap below.
        if (currentExposedMap.size() == 0) {
            return;
        }
        for (Map.Entry<PieceAdapter, AdapterExposedList> entry : currentExposedMap.entrySet()) {
            PieceAdapter pieceAdapter = entry.getKey();
            // Membership here uses equals, while the cleanup loop further down matches cell
            // entries by reference (==).
            if (containsAdapter(pieceAdapter, pieceAdapters)) {
                SectionCellInterface sectionCellInterface = pieceAdapter.getSectionCell();
                if (sectionCellInterface instanceof MoveStatusInterface) {
                    // STATIC direction with exposed=false: each removed adapter gets COMPLETE,
                    // partial cells get COMPLETE, and fully exposed cells get PX then COMPLETE.
                    dispatchMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, ScrollDirection.STATIC, -1, -1, null, false, true);
                }
                if (sectionCellInterface instanceof CellMoveStatusInterface) {
                    ArrayList<Pair<Integer, Integer>> exposedCells = entry.getValue().exposedCells;
                    for (Pair<Integer, Integer> pair : entry.getValue().partialCells) {
                        CellType cellType1 = entry.getKey().getCellType(pair.first, pair.second);
                        Pair<Integer, Integer> sectionRowPair = entry.getKey().makePair(pair.first, pair.second);
                        dispatchMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, ScrollDirection.STATIC, sectionRowPair.first, sectionRowPair.second, cellType1, false, false);
                    }
                    for (Pair<Integer, Integer> pair : exposedCells) {
                        CellType cellType1 = entry.getKey().getCellType(pair.first, pair.second);//first为section，second为row
                        Pair<Integer, Integer> sectionRowPair = entry.getKey().makePair(pair.first, pair.second);
                        dispatchMoveStatus(sectionCellInterface, ExposeScope.PX, ScrollDirection.STATIC, sectionRowPair.first, sectionRowPair.second, cellType1, false, false);
                        dispatchMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, ScrollDirection.STATIC, sectionRowPair.first, sectionRowPair.second, cellType1, false, false);
                    }
                }
            }
        }
        // The matching entries are collected first and removed in a second loop, because removing
        // from this.exposedInfos while iterating over it would throw
        // ConcurrentModificationException.
        for (PieceAdapter item : pieceAdapters) {
            ArrayList<ExposedInfo> exposedInfos = new ArrayList<>();
            for (ExposedInfo exposedInfo : this.exposedInfos) {
                if (exposedInfo.adapter == item) {
                    exposedInfos.add(exposedInfo);
                }
            }
            for (ExposedInfo exposedInfo : exposedInfos) {
                this.exposedInfos.remove(exposedInfo);
            }
            currentExposedMap.remove(item);
            lastExposedMap.remove(item);
            pageBackExposedMap.remove(item);
        }
    }

    /**
     * Same as clearExposedState except that it calls clearAll on the exposure dispatcher instead
     * of clear.
     */
    public void clearExposedStateAndDispatch() {
        exposedInfos.clear();
        currentExposedMap.clear();
        exposedDispatcher.clearAll();
    }

    /**
     * If the current map is empty, the earlier snapshot is kept rather than replaced with an empty
     * one.
     */
    public void saveExposedSnapshot() {
        if (!currentExposedMap.isEmpty()) {
            // HashMap.clone is shallow: the snapshot shares its key and AdapterExposedList objects
            // with the current map at this moment. updateExposed puts fresh list objects in the
            // current map, so later passes do not change the snapshot.
            lastExposedMap = (HashMap<PieceAdapter, AdapterExposedList>) currentExposedMap.clone();
        }
    }

    /**
     * Diffs one visibility pass against the previous one. First it handles cells, pairing new,
     * matched and leftover entries. Then it handles adapters, comparing the rebuilt map with the
     * previous map. Each difference becomes queued move-status and exposure actions.
     */
    public synchronized void updateExposed(ArrayList<ExposedInfo> exposedInfos, ScrollDirection scrollDirection) {
        ArrayList<ExposedInfo> needDealWith = (ArrayList<ExposedInfo>) exposedInfos.clone();
        //保存上一次的当前状态
        HashMap<PieceAdapter, AdapterExposedList> lastCurrentExposedMap = (HashMap<PieceAdapter, AdapterExposedList>) currentExposedMap.clone();
        // The map is rebuilt from scratch every pass. The clone above is the only record of the
        // previous grouping, and it is used by the adapter stage.
        currentExposedMap.clear();
        // Grouping happens for every entry before the interface check below, so adapters whose
        // section cells ignore cell events still get adapter-level handling.
        for (ExposedInfo info : exposedInfos) {
            if (!currentExposedMap.containsKey(info.adapter)) {
                AdapterExposedList adapterExposedList = new AdapterExposedList();
                adapterExposedList.add(info.details);
                currentExposedMap.put(info.adapter, adapterExposedList);
            } else {
                AdapterExposedList adapterExposedList = currentExposedMap.get(info.adapter);
                adapterExposedList.add(info.details);
                currentExposedMap.put(info.adapter, adapterExposedList);
            }
            // An entry identical (by equals) to one from the last pass is unchanged, so it fires
            // nothing. Removing it from the old list means that whatever is left in the old list
            // after this loop is no longer reported.
            if (this.exposedInfos.contains(info)) {
                needDealWith.remove(info);
                this.exposedInfos.remove(info);
            } else {
                SectionCellInterface sectionCellInterface = info.adapter.getSectionCell();
                // Section cells that implement none of the four cell-level interfaces are only
                // grouped; they produce no cell events.
                if (!(sectionCellInterface instanceof CellExposedInterface)
                        && !(sectionCellInterface instanceof ExtraCellExposedInterface)
                        && !(sectionCellInterface instanceof CellMoveStatusInterface)
                        && !(sectionCellInterface instanceof ExtraCellMoveStatusInterface)) {
                    continue;
                }
                // Indices come from details.section and details.position, and makePair turns them
                // into the section and row that listeners see.
                CellType cellType = info.adapter.getCellType(info.details.section, info.details.position);
                Pair<Integer, Integer> sectionRowPair = info.adapter.makePair(info.details.section, info.details.position);

                ExposeScope exposeScope = getExposeScope(sectionCellInterface, cellType, sectionRowPair);

                // The code treats an entry with removed set, and an entry with the same section,
                // position and extra but removed cleared, as two states of one cell. A new removed
                // entry is handled as the cell reaching COMPLETE.
                if (info.details.removed) {
                    //find the corresponding positive map
                    ExposedInfo correspondingPositiveInfo = new ExposedInfo();
                    correspondingPositiveInfo.adapter = info.adapter;
                    correspondingPositiveInfo.details.section = info.details.section;
                    correspondingPositiveInfo.details.position = info.details.position;
                    correspondingPositiveInfo.details.extra = info.details.extra;
                    correspondingPositiveInfo.details.removed = false;

                    // The old non-removed twin existed, so PX was already reported earlier. Only
                    // COMPLETE is posted, and the exposure action fires only for COMPLETE-scoped
                    // cells.
                    if (this.exposedInfos.contains(correspondingPositiveInfo)) {//若存在对应的正向map
                        // Cell-level move status is muted while a page-back replay is pending,
                        // because the replay already reported these cells. Exposure actions are
                        // still queued.
                        if (!pageBack) {
                            postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType, true, false);
                        }
                        // Taking the twin out of the old list keeps the leftover loop from
                        // reporting it as gone.
                        this.exposedInfos.remove(correspondingPositiveInfo);
                        if (exposeScope == ExposeScope.COMPLETE) {
                            exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, sectionRowPair.first, sectionRowPair.second, cellType, true, false));
                        }
                    } else {
                        // No twin means the cell jumped straight to this state, so PX and COMPLETE
                        // are both posted. The exposure action fires whatever the scope is, even
                        // when the scope is null.
                        if (!pageBack) {
                            postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType, true, false);
                            postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType, true, false);
                        }
                        exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, sectionRowPair.first, sectionRowPair.second, cellType, true, false));
                    }

                } else {
                    //find the corresponding removed map
                    ExposedInfo correspondingRemovedInfo = new ExposedInfo();
                    correspondingRemovedInfo.adapter = info.adapter;
                    correspondingRemovedInfo.details.section = info.details.section;
                    correspondingRemovedInfo.details.position = info.details.position;
                    correspondingRemovedInfo.details.extra = info.details.extra;
                    correspondingRemovedInfo.details.removed = true;

                    // The old removed twin existed, so the cell stepped back to the non-removed
                    // state. Move status is posted as PX with exposed=false, and exposure is
                    // withdrawn only for COMPLETE-scoped cells.
                    if (this.exposedInfos.contains(correspondingRemovedInfo)) {
                        this.exposedInfos.remove(correspondingRemovedInfo);
                        if (!pageBack) {
                            postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType, false, false);
                        }
                        if (exposeScope == ExposeScope.COMPLETE) {
                            exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, sectionRowPair.first, sectionRowPair.second, cellType, false, false));
                        }
                    } else {
                        // A brand-new non-removed entry posts PX exposed=true. The exposure action
                        // fires only for PX-scoped cells.
                        if (!pageBack) {
                            postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType, true, false);
                        }
                        if (exposeScope == ExposeScope.PX) {
                            exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, sectionRowPair.first, sectionRowPair.second, cellType, true, false));
                        }
                    }

                }

            }

        }

        // cells left over from the previous pass are no longer visible
        for (ExposedInfo info : this.exposedInfos) {
            SectionCellInterface sectionCellInterface = info.adapter.getSectionCell();
            if (sectionCellInterface instanceof CellExposedInterface
                    || sectionCellInterface instanceof ExtraCellExposedInterface
                    || sectionCellInterface instanceof CellMoveStatusInterface
                    || sectionCellInterface instanceof ExtraCellMoveStatusInterface) {
                // Leftover entries can refer to cells that no longer exist. Bounds are checked
                // against the adapter's current counts so that getCellType and makePair are never
                // called out of range. Out-of-range leftovers are simply dropped.
                if (info.adapter.getSectionCount() > info.details.section
                        && info.adapter.getItemCountInSection(info.details.section) > info.details.position) {

                    CellType cellType = info.adapter.getCellType(info.details.section, info.details.position);
                    Pair<Integer, Integer> sectionRowPair = info.adapter.makePair(info.details.section, info.details.position);

                    ExposeScope exposeScope = getExposeScope(sectionCellInterface, cellType, sectionRowPair);

                    // A vanished removed entry posts PX and COMPLETE exits, and always withdraws
                    // exposure, mirroring the unconditional add above.
                    if (info.details.removed) {
                        if (!pageBack) {
                            postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType, false, false);
                            postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType, false, false);
                        }
                        exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, sectionRowPair.first, sectionRowPair.second, cellType, false, false));
                    } else {
                        // A vanished non-removed entry posts only COMPLETE, and withdraws exposure
                        // only for PX-scoped cells.
                        if (!pageBack) {
                            postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, sectionRowPair.first, sectionRowPair.second, cellType, false, false);
                        }
                        if (exposeScope == ExposeScope.PX) {
                            exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, sectionRowPair.first, sectionRowPair.second, cellType, false, false));
                        }
                    }

                }
            }
        }

        // The argument list itself becomes the new baseline, so later edits the caller makes to
        // that list change what the next pass compares against.
        this.exposedInfos = exposedInfos;//update exposedInfos

        //处理adapter
        new ArrayList<>();
        // Adapter stage: it compares each adapter's grouping with the previous pass. Only section
        // cells implementing ExposedInterface or MoveStatusInterface take part.
        for (Map.Entry<PieceAdapter, AdapterExposedList> entry : currentExposedMap.entrySet()) {
            SectionCellInterface sectionCellInterface = entry.getKey().getSectionCell();
            if (!(sectionCellInterface instanceof ExposedInterface) && !(sectionCellInterface instanceof MoveStatusInterface)) {
                continue;
            }
            // An adapter missing from the previous map has just appeared.
            if (!lastCurrentExposedMap.containsKey(entry.getKey())) {
                AdapterExposedList adapterExposedList = entry.getValue();
                if (adapterExposedList.partialCells.isEmpty() && adapterExposedList.exposedCells.size() == entry.getKey().getItemCount()) {
                    //全曝光
                    if (!(scrollDirection == ScrollDirection.STATIC && pageBack && pageBackExposedMap.containsKey(entry.getKey()))) {
                        // The negated condition skips these posts only on a STATIC pass during
                        // page-back for an adapter the replay already covered. The exposure action
                        // below still fires.
                        postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, -1, -1, null, true, true);
                        postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, -1, -1, null, true, true);
                    }
                    exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, -1, -1, null, true, true));
                } else {
                    //只有PX曝光
                    if (!(scrollDirection == ScrollDirection.STATIC && pageBack && pageBackExposedMap.containsKey(entry.getKey()))) {
                        postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, -1, -1, null, true, true);
                    }
                    if (sectionCellInterface instanceof ExposedInterface && ((ExposedInterface) sectionCellInterface).getExposeScope() == ExposeScope.PX) {
                        exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, -1, -1, null, true, true));
                    }
                }
            } else {
                // The adapter was present before. Events fire only when its exposed or partial
                // cell lists differ from last time, which depends on AdapterExposedList equality.
                AdapterExposedList list = entry.getValue();
                AdapterExposedList lastList = lastCurrentExposedMap.get(entry.getKey());
                if (list != null && lastList != null && (!list.exposedCells.equals(lastList.exposedCells) || !list.partialCells.equals(lastList.partialCells))) {
                    if (list.partialCells.isEmpty() && list.exposedCells.size() == entry.getKey().getItemCount()) {
                        //完全曝光
                        if (!(scrollDirection == ScrollDirection.STATIC && pageBack && pageBackExposedMap.containsKey(entry.getKey()))) {
                            postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, -1, -1, null, true, true);
                        }
                        if (sectionCellInterface instanceof ExposedInterface && ((ExposedInterface) sectionCellInterface).getExposeScope() == ExposeScope.COMPLETE) {
                            exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, -1, -1, null, true, true));
                        }
                    } else if (lastList.partialCells.isEmpty() && lastList.exposedCells.size() == entry.getKey().getItemCount()) {
                        // The adapter was fully exposed and no longer is, so PX is posted with
                        // exposed=false. Exposure is withdrawn only for COMPLETE-scoped adapters.
                        // Changes between two partial states post nothing.
                        postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, -1, -1, null, false, true);
                        if (sectionCellInterface instanceof ExposedInterface && ((ExposedInterface) sectionCellInterface).getExposeScope() == ExposeScope.COMPLETE) {
                            exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, -1, -1, null, false, true));
                        }
                    }
                }
                //PX曝光是已经处理过的，不用处理
                lastCurrentExposedMap.remove(entry.getKey());
                // This runs inside the loop. Adapters visited later in the same pass, in HashMap
                // iteration order, no longer get the page-back skip above.
                pageBack = false;
                pageBackExposedMap.clear();
            }
        }
        // Adapters still left in the previous map were absent from this pass. Their previous
        // coverage decides which exit events fire, while getItemCount is read from the adapter as
        // it is now.
        for (Map.Entry<PieceAdapter, AdapterExposedList> entry : lastCurrentExposedMap.entrySet()) {
            SectionCellInterface sectionCellInterface = entry.getKey().getSectionCell();
            if (!(sectionCellInterface instanceof ExposedInterface) && !(sectionCellInterface instanceof MoveStatusInterface)) {
                continue;
            }
            AdapterExposedList adapterExposedList = entry.getValue();
            // A previously full adapter gets PX and COMPLETE exits, and its exposure is always
            // withdrawn.
            if (adapterExposedList.partialCells.isEmpty() && adapterExposedList.exposedCells.size() == entry.getKey().getItemCount()) {
                //adapter完全未现实
                postMoveStatus(sectionCellInterface, ExposeScope.PX, scrollDirection, -1, -1, null, false, true);
                postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, -1, -1, null, false, true);
                exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, -1, -1, null, false, true));
            } else {
                // A previously partial adapter gets only COMPLETE. Its exposure is withdrawn only
                // when its scope is PX. These exits are not muted by pageBack.
                postMoveStatus(sectionCellInterface, ExposeScope.COMPLETE, scrollDirection, -1, -1, null, false, true);
                if (sectionCellInterface instanceof ExposedInterface && ((ExposedInterface) sectionCellInterface).getExposeScope() == ExposeScope.PX) {
                    exposedDispatcher.addExposedAction(new ExposedAction(sectionCellInterface, -1, -1, null, false, true));
                }
            }
        }
    }

    /**
     * Leaves pageBackExposedMap and pageBack untouched.
     */
    public void clearLastExposed() {
        lastExposedMap.clear();
    }

    /**
     * Returns the live list, so changes the caller makes to it affect the next diff.
     */
    public ArrayList<ExposedInfo> getExposedInfos() {
        return exposedInfos;
    }

    /**
     * Empties the queued move-status actions. Queued exposure actions are not affected.
     */
    public void clearMoveStatus() {
        moveStatusDispatcher.clear();
    }
}
