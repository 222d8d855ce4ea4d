/*
 * Compares the previous route list with a newly received one and sorts each new or old route into
 * the unchanged, updated, added or deleted list of a MergeResultModel, which logPathChanges can
 * then print. A new route and an old route count as the same route when isSamePath matches their
 * id and point count. Among matching routes, a priority difference marks the new route as updated.
 * mergePaths fills the model's lists through its getters. It then raises a flag when an added,
 * updated or deleted route is the main route, and stores the navigator's current path as the main
 * path.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.util.ArrayList;
import java.util.List;

public class NaviPathsMergeHelper {

    /**
     * 合并路径
     *
     * @param originPaths 原路径列表
     * @param naviPaths   新路径列表
     */
    public static MergeResultModel mergePaths(List<NaviPath> originPaths, List<NaviPath> naviPaths) {
        // Example: old [A id 1, 5 points, priority 0; B id 2] and new [A id 1, 5 points, priority
        // 1; C id 3] give updated [new A], added [C], deleted [B] and no unchanged routes. Both
        // arguments may be null, and neither list is modified.
        MergeResultModel mergeResultModel = new MergeResultModel();
        // These locals are the model's own lists, so adding to them fills the returned result
        // directly.
        List<NaviPath> unChangePaths = mergeResultModel.getUnchangedPaths();
        List<NaviPath> addPaths = mergeResultModel.getAddedPaths();
        List<NaviPath> retainPaths = mergeResultModel.getUpdatedPaths();
        List<NaviPath> deletePaths = mergeResultModel.getDeletedPaths();
        // A null new list returns an empty model, with the flag false and no main path.
        if (naviPaths == null) {
            return mergeResultModel;
        }
        // 没有原路线时，新路线全部视为新增
        if (originPaths == null) {
            // The main path stays unset in this branch, because the method returns before the
            // final assignment.
            addPaths.addAll(naviPaths);
            for (NaviPath naviPath : addPaths) {
                if (naviPath.isMainNaviPath()) {
                    mergeResultModel.setMainPathFound(true);
                }
            }
            return mergeResultModel;
        }
        // Each new route is checked against every old route. A match with equal priority records
        // the route as unchanged and ends the inner scan.
        for (NaviPath newNaviPath : naviPaths) {
            boolean isNewPath = true;
            for (NaviPath originNaviPath : originPaths) {
                if (isSamePath(newNaviPath, originNaviPath)) {
                    isNewPath = false;
                    // 判断路径是否发生变化
                    boolean isChanged = newNaviPath.priority != originNaviPath.priority;
                    if (isChanged) {
                        retainPaths.add(newNaviPath);
                    } else {
                        unChangePaths.add(newNaviPath);
                        break;
                    }
                }
            }
            // 过滤新增的路线
            if (isNewPath) {
                addPaths.add(newNaviPath);
            }
        }
        // 检查是否有路线被删除
        for (NaviPath originNaviPath : originPaths) {
            boolean isDeleted = true;
            if (!retainPaths.isEmpty() || !unChangePaths.isEmpty()) {
                for (NaviPath retainPath : retainPaths) {
                    if (retainPath != null && isSamePath(originNaviPath, retainPath)) {
                        isDeleted = false;
                        break;
                    }
                }
                for (NaviPath unChangePath : unChangePaths) {
                    if (unChangePath != null && isSamePath(originNaviPath, unChangePath)) {
                        isDeleted = false;
                        break;
                    }
                }
            }
            if (isDeleted) {
                deletePaths.add(originNaviPath);
            }
        }
        // Only added, updated and deleted routes can raise the flag, so a main route found only
        // among unchanged routes leaves it false.
        for (NaviPath path : addPaths) {
            if (path.isMainNaviPath()) {
                mergeResultModel.setMainPathFound(true);
            }
        }
        for (NaviPath path : retainPaths) {
            if (path.isMainNaviPath()) {
                mergeResultModel.setMainPathFound(true);
            }
        }
        for (NaviPath path : deletePaths) {
            if (path.isMainNaviPath()) {
                mergeResultModel.setMainPathFound(true);
            }
        }
        // The main path comes from shared navigator state, not from either input list.
        mergeResultModel.setMainPath(Navigator.getInstance().getCommonData().getCurrentPath());
        return mergeResultModel;
    }

    /**
     * Coordinates and priority are not compared here, so a route that keeps its id but gains or
     * loses points counts as a different route.
     */
    public static boolean isSamePath(@NonNull NaviPath newNaviPath, @NonNull NaviPath originNaviPath) {
        return newNaviPath.pathID == originNaviPath.pathID && ListUtils.arrayLength(newNaviPath.points) == ListUtils.arrayLength(originNaviPath.points);
    }

    /**
     * The four lists are created empty and final, and the getters hand out the live lists, so
     * mergePaths and every caller share the same instances.
     */
    public static class MergeResultModel {
        private final List<NaviPath> unchangedPaths = new ArrayList<>();
        private final List<NaviPath> addedPaths = new ArrayList<>();
        private final List<NaviPath> updatedPaths = new ArrayList<>();
        private final List<NaviPath> deletedPaths = new ArrayList<>();
        private NaviPath mainPath;
        private boolean mainPathFound;

        @NonNull
        public List<NaviPath> getUnchangedPaths() {
            return unchangedPaths;
        }

        @NonNull
        public List<NaviPath> getUpdatedPaths() {
            return updatedPaths;
        }

        @NonNull
        public List<NaviPath> getAddedPaths() {
            return addedPaths;
        }

        @NonNull
        public List<NaviPath> getDeletedPaths() {
            return deletedPaths;
        }

        public NaviPath getMainPath() {
            return mainPath;
        }

        public void setMainPath(NaviPath mainPath) {
            this.mainPath = mainPath;
        }

        public boolean isMainPathFound() {
            return mainPathFound;
        }

        public void setMainPathFound(boolean mainPathFound) {
            this.mainPathFound = mainPathFound;
        }

        /**
         * Writes one debug line per route, giving id and priority, in the order unchanged, added,
         * updated, deleted. Nothing is written while logging is off.
         */
        public void logPathChanges() {
            List<NaviPath> unChangePaths = getUnchangedPaths();
            for (NaviPath path : unChangePaths) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "无变化路线 - id : " + path.pathID + " priority : " + path.priority);
                }
            }

            List<NaviPath> addedPaths = getAddedPaths();
            for (NaviPath path : addedPaths) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "新增路线 - id : " + path.pathID + " priority : " + path.priority);
                }
            }

            List<NaviPath> updatedPaths = getUpdatedPaths();
            for (NaviPath path : updatedPaths) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "更新路线 - id : " + path.pathID + " priority : " + path.priority);
                }
            }

            List<NaviPath> deletePaths = getDeletedPaths();
            for (NaviPath path : deletePaths) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_PATH", "删除路线 - id : " + path.pathID + " priority : " + path.priority);
                }
            }
        }
    }
}
