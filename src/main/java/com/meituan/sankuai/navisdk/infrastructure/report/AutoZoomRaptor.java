/*
 * Checks the zoom-target coordinate index that arrives with a level-guide model against the
 * current navigation state, and logs a statistic with an error code when the index is out of
 * range. checkLevelGuide logs a null model and stops; otherwise it passes the model's index to
 * checkCoordIndex. checkCoordIndex reads the current location and path through the call manager's
 * common data. Each failed check goes through reportError, which wraps the code in a JSON tag map,
 * and both checks can fire for one call. Exceptions are logged instead of reaching the caller.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.tbt.model.LevelGuideModel;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动缩放数据校验，raptor 上报
 */
public class AutoZoomRaptor {

    /**
     * Suffix of the log category used by every statistic written in this class.
     */
    private static final String tag = "AutoZoomRaptor";

    /**
     * Values of the errCode tag: 2 when the target index is at or past the end of the shape
     * points, 3 when the current index is already beyond the target.
     */
    private static final int errPathEnd = 2;
    private static final int errCoordAhead = 3;

    /**
     * 校验 agent 下发值(targetCoord)
     */
    public static void checkLevelGuide(@NonNull ICallManager iCallManager, LevelGuideModel model) {
        if (model == null) {
            Statistic.ofString("mt_navi_auto_zoom_error", "agent LevelGuideModel").logWithLevel("mtnavi_" + tag, 2);
            return;
        }
        checkCoordIndex(iCallManager, model.mIndex);
    }

    /**
     * 校验道路形状点坐标
     */
    public static void checkCoordIndex(@NonNull ICallManager iCallManager, int targetCoord) {
        try {
            ICommonData iCommonData = iCallManager.get(ICommonData.class);
            // A missing common data or path ends the check without any report. A missing location
            // is tolerated through the -1 default below.
            if (iCommonData == null) {
                return;
            }
            NaviLocation location = iCommonData.getNaviLocation();
            // With -1 for an unknown location, the ahead-of-target check cannot fire for any
            // target index of zero or more.
            int nowCoord = -1;
            if (location != null) {
                nowCoord = location.getCoordIndex();
            }
            NaviPath path = iCommonData.getCurrentPath();
            if (path == null) {
                return;
            }
            // An index equal to the length is already out of range. For example, with 50 shape
            // points, index 50 reports code 2 and index 49 passes.
            if (targetCoord >= ListUtils.arrayLength(path.shapePoints)) {
                reportError(errPathEnd);
            }
            if (nowCoord > targetCoord) {
                reportError(errCoordAhead);
            }
        } catch (Throwable e) {
            // Any exception, including one from the call manager lookup, is turned into a logged
            // statistic here and is not rethrown.
            Statistic.ofString("mt_navi_auto_zoom_error", "e:" + e.getMessage()).logWithLevel("mtnavi_" + tag, 2);
        }
    }

    private static void reportError(int errCode) {
        Map<String, String> tags = new HashMap<>();
        tags.put("errCode", String.valueOf(errCode));
        Statistic.ofString("mt_navi_auto_zoom_error", "tags:" + GsonUtil.toJson(tags)).logWithLevel("mtnavi_" + tag, 2);
    }
}
