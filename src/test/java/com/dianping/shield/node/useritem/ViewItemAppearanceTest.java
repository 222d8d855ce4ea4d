/*
 * The test drives a ViewItem directly with appearance changes built by hand. It records what the
 * move-status and expose callbacks receive. Move statuses are checked for their order and the path
 * they carry. Exposure is checked against stay time, scope and maximum count, with time advanced
 * on Robolectric's main looper.
 */
package com.dianping.shield.node.useritem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.IndexPath;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.AppearanceStatus;
import com.dianping.shield.node.cellnode.NodePath;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.itemcallbacks.MoveStatusCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Shield row's view item as the list scrolls it in and out of sight: the move-status steps it
 * reports (PX for its first pixel, COMPLETE for all of it), and when it counts as shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewItemAppearanceTest {

    /**
     * The extra value "page" comes back as the callbacks' extra argument, as the expected steps
     * show.
     */
    private static AppearanceDispatchData<ViewItem> change(AppearanceStatus from, AppearanceStatus to) {
        AppearanceDispatchData<ViewItem> data = new AppearanceDispatchData<>();
        data.oldStatus = from;
        data.newStatus = to;
        data.scrollDirection = ScrollDirection.STATIC;
        data.extra = "page";
        return data;
    }

    /**
     * The row gets a fresh node path whose section and row the callbacks can check.
     */
    private static ShieldRow rowAt(int section, int row) {
        ShieldRow shieldRow = new ShieldRow();
        shieldRow.nodePath = new NodePath();
        shieldRow.nodePath.indexPath = new IndexPath();
        shieldRow.nodePath.indexPath.section = section;
        shieldRow.nodePath.indexPath.row = row;
        return shieldRow;
    }

    @Test
    public void moveStatusStepsRunInOrderInAndOutOfSightWithTheItemsPath() {
        final List<String> steps = new ArrayList<>();
        final List<NodePath> paths = new ArrayList<>();
        MoveStatusInfo info = new MoveStatusInfo();
        info.data = "goods";
        info.moveStatusCallback = new MoveStatusCallback() {
            @Override
            public void onAppear(ExposeScope scope, ScrollDirection direction, Object data, NodePath path, Object extra) {
                steps.add("appear " + scope + " " + data + " " + extra);
                paths.add(path);
            }

            @Override
            public void onDisappear(ExposeScope scope, ScrollDirection direction, Object data, NodePath path, Object extra) {
                steps.add("disappear " + scope);
            }
        };
        // The item's index goes into the index field of the path handed to the callbacks.
        ViewItem item = new ViewItem().setMoveStatusInfo(info);
        item.index = 2;
        ShieldRow row = rowAt(1, 3);

        // Invisible to fully visible crosses both steps at once and reports PX, then COMPLETE.
        item.notifyMoveStatus(change(AppearanceStatus.INVISIBLE, AppearanceStatus.FULLY_VISIBLE), row);
        // An unchanged status reports nothing.
        item.notifyMoveStatus(change(AppearanceStatus.FULLY_VISIBLE, AppearanceStatus.FULLY_VISIBLE), row);
        // Fully to partly visible leaves only the COMPLETE step.
        item.notifyMoveStatus(change(AppearanceStatus.FULLY_VISIBLE, AppearanceStatus.PARTLY_VISIBLE), row);
        item.notifyMoveStatus(change(AppearanceStatus.PARTLY_VISIBLE, AppearanceStatus.INVISIBLE), row);
        // Partly to fully visible is only the COMPLETE step, since PX was already reached.
        item.notifyMoveStatus(change(AppearanceStatus.PARTLY_VISIBLE, AppearanceStatus.FULLY_VISIBLE), row);
        // A null row still gets both disappear steps, COMPLETE first, then PX.
        item.notifyMoveStatus(change(AppearanceStatus.FULLY_VISIBLE, AppearanceStatus.INVISIBLE), null);

        assertEquals("[appear PX goods page, appear COMPLETE goods page, disappear COMPLETE, disappear PX, "
                + "appear COMPLETE goods page, disappear COMPLETE, disappear PX]", steps.toString());
        // each step gets its own copy of the row's path, with the item's index in the row
        assertEquals(1, paths.get(0).indexPath.section);
        assertEquals(3, paths.get(0).indexPath.row);
        assertEquals(2, paths.get(0).indexPath.index);
        // Each appear step gets a new path object, neither shared between calls nor the row's own.
        assertEquals(false, paths.get(0) == paths.get(1) || paths.get(0) == row.nodePath);
    }

    @Test
    public void anItemCountsAsShownOnlyAfterStayingInSightToItsScopeUpToItsMaximum() {
        final List<String> exposed = new ArrayList<>();
        ExposeInfo exposeInfo = new ExposeInfo();
        exposeInfo.data = "banner";
        // COMPLETE scope, 500 ms stay and a cap of 2 mean only whole, lasting views count, and at
        // most twice.
        exposeInfo.exposeScope = ExposeScope.COMPLETE;
        exposeInfo.stayDuration = 500;
        exposeInfo.maxExposeCount = 2;
        final ShieldRow row = rowAt(0, 0);
        exposeInfo.exposeCallback = (data, count, path) -> {
            exposed.add(data + " #" + count);
            // Unlike move statuses, the expose callback gets the row's own node path object.
            assertSame(row.nodePath, path);
        };
        ViewItem item = new ViewItem().setExposeInfo(exposeInfo);

        // partly in sight is not enough for a COMPLETE scope
        item.dispatchAppearance(change(AppearanceStatus.INVISIBLE, AppearanceStatus.PARTLY_VISIBLE), row);
        // Advancing the paused main looper runs any delayed tasks that are due, so a pending
        // exposure would fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, exposed.size());

        // fully in sight, then partly out before the stay time: not shown
        item.dispatchAppearance(change(AppearanceStatus.PARTLY_VISIBLE, AppearanceStatus.FULLY_VISIBLE), row);
        // 300 ms is shorter than the 500 ms stay, so leaving full view next stops the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        item.dispatchAppearance(change(AppearanceStatus.FULLY_VISIBLE, AppearanceStatus.PARTLY_VISIBLE), row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, exposed.size());

        // staying fully in sight counts, each time it comes back, up to twice
        for (int i = 0; i < 3; i++) {
            item.dispatchAppearance(change(AppearanceStatus.INVISIBLE, AppearanceStatus.FULLY_VISIBLE), row);
            // 600 ms exceeds the 500 ms stay, so each pass counts until the cap is reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            item.dispatchAppearance(change(AppearanceStatus.FULLY_VISIBLE, AppearanceStatus.INVISIBLE), row);
        }
        // The third pass stays long enough but is not counted, because maxExposeCount is 2.
        assertEquals("[banner #1, banner #2]", exposed.toString());
    }
}
