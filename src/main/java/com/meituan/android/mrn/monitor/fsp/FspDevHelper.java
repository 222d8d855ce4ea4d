/*
 * Draws a debug overlay of page-load regions on a React Native root view. Callers register screen
 * rectangles per scene with addRects, using getScreenRect to turn a view into such a rectangle.
 * They attach load durations by rectangle id with setDuration and pick a highlighted scene with
 * setFocusId, and drawOverlay then paints every stored rectangle and its label onto a canvas.
 * Everything depends on isEnabled, which needs the stored switch read at construction and a
 * non-production environment. The root view is held weakly and also anchors the text popup from
 * showPopup.
 */
package com.meituan.android.mrn.monitor.fsp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.debug.Environments;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FspDevHelper {
    /**
     * Static, so each constructor that receives a root view rereads the stored switch and
     * overwrites it for every instance.
     */
    public static boolean enabled = false;
    /**
     * 调试开关的存储键
     */
    public static final String ENABLE_KEY = "fsp_dev_enable";
    /**
     * Rectangles grouped by scene id, in the order scenes were first added; drawOverlay walks
     * these lists.
     */
    private final Map<Long, List<ExtraInfo>> infosByPage = new LinkedHashMap<>();
    /**
     * The same entries indexed by rectangle id so setDuration can find them; a repeated id points
     * to the newest entry while the older one stays in its scene list.
     */
    private final Map<Integer, ExtraInfo> infosById = new LinkedHashMap<>();
    /**
     * Weak so the helper does not keep the root view alive; each use checks that the view still
     * exists.
     */
    private WeakReference<ReactRootView> rootViewRef;
    private long focusId;

    /**
     * A null root view leaves the reference null, so addRects and showPopup do nothing and the
     * static switch keeps its previous value.
     */
    public FspDevHelper(ReactRootView rootView) {
        if (rootView == null) {
            return;
        }
        this.rootViewRef = new WeakReference<>(rootView);
        enabled = readEnableFlag(rootView.getContext());
    }

    public Rect getScreenRect(View child) {
        if (!isEnabled()) {
            return null;
        }

        if (child == null) {
            return null;
        }
        // 获取它在屏幕中的x、y坐标
        int[] position = new int[2];
        child.getLocationOnScreen(position);

        // Example: a 100x50 view whose top-left corner is at screen (30, 200) yields Rect(30, 200,
        // 130, 250).
        return new Rect(position[0], position[1],
                position[0] + child.getWidth(), position[1] + child.getHeight());
    }

    /**
     * 绘制相关矩形
     *
     * @param canvas canvas
     */
    public void drawOverlay(Canvas canvas) {
        if (!isEnabled()) {
            return;
        }

        if (infosByPage.size() <= 0) {
            return;
        }

        // Any drawing exception is swallowed so this debugging aid cannot break the host view's
        // draw pass.
        try {
            for (Map.Entry<Long, List<ExtraInfo>> entry : infosByPage.entrySet()) {
                List<ExtraInfo> infos = entry.getValue();
                if (infos == null) {
                    continue;
                }

                // Paints are rebuilt for each scene: a stroke paint for outlines, a text paint,
                // and a translucent black fill behind labels.
                Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
                pnt.setStyle(Paint.Style.STROKE);
                pnt.setStrokeWidth(6.0f);

                Paint txtPnt = new Paint(Paint.ANTI_ALIAS_FLAG);
                txtPnt.setTextSize(30);
                txtPnt.setStrokeWidth(6.0f);
                // 粗体填充
                txtPnt.setFakeBoldText(true);

                Paint bgPnt = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPnt.setColor(Color.parseColor("#000000"));
                bgPnt.setStyle(Paint.Style.FILL);
                bgPnt.setAlpha(100);

                for (int i = 0; i < infos.size(); i++) {
                    ExtraInfo info = infos.get(i);
                    Rect rect = info.rect;

                    // Rectangles of the scene matching focusId get one stroke and text color and
                    // all other scenes get another; a recorded duration then overrides the text
                    // color.
                    if (entry.getKey() == focusId) {
                        pnt.setColor(Color.parseColor("#FF0000"));
                        txtPnt.setColor(Color.parseColor("#FF0000"));
                    } else {
                        pnt.setColor(Color.parseColor("#00FF00"));
                        txtPnt.setColor(Color.parseColor("#00FF00"));
                    }

                    if (info.duration > 0) {
                        txtPnt.setColor(Color.parseColor("#663366"));
                    }

                    // 画矩形
                    canvas.drawRect(rect, pnt);

                    // 写上文字
                    int txtHei = (int) (txtPnt.descent() + txtPnt.ascent());
                    // Paint ascent is negative, so txtHei is usually negative; with ascent -28 and
                    // descent 7 it is -21, and txtTop becomes the center plus 10, a baseline that
                    // vertically centers the glyphs in the rectangle.
                    int txtTop = rect.top + (rect.bottom - rect.top) / 2 - txtHei / 2;

                    String txt;
                    // Once a duration is set the label reads "duration/sceneId", otherwise it is
                    // just the scene id; the rectangle's own id is never drawn.
                    if (info.duration > 0) {
                        txt = info.duration + "/" + info.sceneId;
                    } else {
                        txt = "" + info.sceneId;
                    }

                    int txtWid = (int) txtPnt.measureText(txt);
                    int txtLeft = rect.left + (rect.right - rect.left) / 2 - txtWid / 2;
                    // When the label is wider than the rectangle, the background spreads by half
                    // the overflow on each side: a 100-wide rectangle with a 140-wide label gets
                    // 20 extra pixels on the left and on the right.
                    if (txtWid > (rect.right - rect.left)) {
                        int wid = (txtWid - (rect.right - rect.left)) / 2;
                        canvas.drawRect(rect.left - wid, txtTop + 5, rect.right + wid,
                                txtTop + txtHei - 5, bgPnt);
                    } else {
                        canvas.drawRect(rect.left, txtTop + 5, rect.right, txtTop + txtHei - 5,
                                bgPnt);
                    }

                    canvas.drawText(txt, txtLeft, txtTop, txtPnt);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Appends one entry per map item to the scene's list and indexes it by id, then invalidates
     * the root view to request a redraw. An empty map or a missing root view adds nothing.
     */
    public void addRects(Map<Integer, Rect> rects, long sceneId, boolean persistent, boolean needLayout) {
        if (!isEnabled()) {
            return;
        }

        if (rects.size() <= 0) {
            return;
        }

        if (rootViewRef == null || rootViewRef.get() == null) {
            return;
        }

        List<ExtraInfo> extraInfos = infosByPage.get(sceneId);
        if (extraInfos == null) {
            extraInfos = new ArrayList<>();
            infosByPage.put(sceneId, extraInfos);
        }

        for (Map.Entry<Integer, Rect> entry : rects.entrySet()) {
            ExtraInfo info = new ExtraInfo();
            info.id = entry.getKey();
            info.rect = entry.getValue();
            info.sceneId = sceneId;
            info.persistent = persistent;
            extraInfos.add(info);
            infosById.put(entry.getKey(), info);
        }

        FrameLayout ft = rootViewRef.get();
        if (ft != null) {
            ft.invalidate();
        }
    }

    /**
     * Shows a text popup at the right edge of the root view, vertically centered; each call opens
     * a new window.
     */
    public void showPopup(String text) {
        if (rootViewRef == null) {
            return;
        }

        if (!isEnabled()) {
            return;
        }

        View anchor = rootViewRef.get();
        if (anchor == null) {
            return;
        }
        Context ctx = anchor.getContext();

        LinearLayout container = new LinearLayout(ctx);
        container.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);


        TextView tv = new TextView(ctx);
        tv.setPadding(10, 10, 10, 10);
        tv.setBackgroundColor(0x80000000);
        tv.setTextColor(0xffffffff);
        tv.setText(text);
        container.addView(tv);

        PopupWindow window = new PopupWindow(
                container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A transparent background plus outside-touchable lets a tap outside dismiss the popup,
        // and non-focusable leaves input focus with the page.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setFocusable(false);
        window.setOutsideTouchable(true);
        window.showAtLocation(anchor, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * Unknown ids are ignored; a positive duration switches that rectangle's label format and text
     * color in drawOverlay.
     */
    public void setDuration(int id, long duration) {
        if (!isEnabled()) {
            return;
        }

        ExtraInfo info = infosById.get(id);
        if (info != null) {
            info.duration = duration;
        }
    }

    /**
     * Not gated by isEnabled; drawOverlay compares this value against the scene ids in
     * infosByPage.
     */
    public void setFocusId(long focusId) {
        this.focusId = focusId;
    }

    /**
     * Any storage error falls back to off.
     */
    private static boolean readEnableFlag(Context ctx) {
        try {
            return MRNCIPStorageCenter.getBoolean2(ctx, ENABLE_KEY, false);
        } catch (Exception e) {
            // ignore
        }

        return false;
    }

    /**
     * Needs both the stored switch and a non-production environment; every drawing, popup and
     * recording method returns early without it.
     */
    public boolean isEnabled() {
        return enabled && !Environments.isProductionEnvironment();
    }

    /**
     * One registered rectangle: its id, its screen bounds, its owning scene and the duration set
     * later.
     */
    private static class ExtraInfo {
        public int id;
        public Rect rect;
        public long sceneId;
        public boolean persistent;
        public long duration;
    }
}
