/*
 * Adds a full-size transparent overlay to the given container and drives it through whiteboard
 * messages. Each registered handler unpacks its payload (a MsgHolder, a camera change message, a
 * Pair of strings or a String) and calls one DebugView method, which checks a debugger flag before
 * showing text or storing rectangles to outline. All text updates write to the same single
 * TextView, so whichever update runs last decides what is shown. Margins on the agent's view and
 * on the map view are set in onCreate when a flag is already on, then follow toggles reported to a
 * listener that is added in onCreate and removed in onDestroy.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigateDebuggerListener;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DebugLayerAgent extends BaseNaviAgent {

    /**
     * Each debug toggle applies margins when enable is true and resets them to zero when it is
     * false. It is registered in onCreate and removed in onDestroy.
     */
    private final DefaultNavigateDebuggerListener navigateDebuggerListener = new DefaultNavigateDebuggerListener() {
        @Override
        public void onDebugToggle(boolean enable) {
            applyMargins(getView(), enable);
        }
    };

    /**
     * Overlay holding one TextView, placed at the left and centred vertically, plus keyed
     * rectangle lists that are outlined on top of its children.
     */
    private static class DebugView extends FrameLayout {
        private final Paint paint = new Paint();
        private TextView textView;
        private Point[] points;
        @NonNull
        private final Map<String, List<Rect>> rectsByKey = new HashMap<>();
        private BaseNaviAgent agent;

        /**
         * Maps each key to its full display line, already joined as "key:label".
         */
        private final HashMap<String, String> labelsByKey = new HashMap<>();

        public DebugView(@NonNull Context context) {
            super(context);
            initViews();
        }

        public DebugView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        public DebugView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        /**
         * draw多个点
         */
        private void drawPoints(Canvas canvas) {
            if (points == null || points.length <= 0) {
                return;
            }
            // Interleaves x and y as Canvas.drawPoints expects, so the points (1,2) and (3,4)
            // become [1,2,3,4].
            float[] pointsF = new float[points.length * 2];
            for (int i = 0; i < points.length; i++) {
                pointsF[i * 2] = points[i].x;
                pointsF[i * 2 + 1] = points[i].y;
            }
            paint.setColor(Color.RED);
            canvas.drawPoints(pointsF, paint);
        }

        /**
         * The paint style is set here because initViews leaves it at FILL_AND_STROKE. Every
         * non-null rect in every non-empty list is drawn as a red outline 3 pixels wide.
         */
        private void drawRects(Canvas canvas) {
            for (List<Rect> rects : rectsByKey.values()) {
                if (rects == null || rects.size() <= 0) {
                    continue;
                }
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                for (Rect rect : rects) {
                    if (rect == null) {
                        continue;
                    }
                    canvas.drawRect(rect, paint);
                }
            }
        }

        /**
         * Runs from every constructor. The TextView field is still null when it runs, so a new
         * TextView is created and added each time.
         */
        private void initViews() {
            if (textView == null) {
                textView = new TextView(getContext());
            }
            FrameLayout
                    .LayoutParams params = new FrameLayout
                    .LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            this.addView(textView, params);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);
        }

        private void setPoints(Point[] points) {
            this.points = points;
        }

        public void setAgent(BaseNaviAgent agent) {
            this.agent = agent;
        }


        public void putRects(String key, List<Rect> rects) {
            rectsByKey.put(key, rects);
        }

        /**
         * Returns true if any one of six flags is reached. This check decides only whether
         * dispatchDraw outlines the rectangles.
         */
        private boolean isDebugEnabled() {
            boolean showPoint = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_3);
            boolean showWebInfo = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_5);
            boolean showPassInfo = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_7);
            boolean showTBTUI = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_10);
            boolean showGuardInfo = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_12);
            boolean showGuardRange = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_27);

            return showPoint || showWebInfo || showPassInfo
                    || showTBTUI || showGuardInfo || showGuardRange;
        }

        /**
         * Labels are read and written only inside the posted runnable. An empty label removes its
         * key. Lines follow HashMap order, which is not fixed. While FLAG_BIT_11 is off, updates are
         * dropped and the text is hidden.
         */
        private void updateLabel(String key, String label) {
            if (textView == null) {
                return;
            }
            // Posting runs the update on the UI thread through the view's message queue, so the
            // label map is read and written in only one place.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    boolean enable = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_11);
                    if (enable) {
                        if (TextUtils.isEmpty(label)) {
                            labelsByKey.remove(key);
                        } else {
                            // For example, key "lane" with label "on" is stored as "lane:on" and
                            // shown on its own line.
                            labelsByKey.put(key, key + ":" + label);
                        }

                        StringBuffer stringBuffer = new StringBuffer();
                        for (String s : labelsByKey.keySet()) {
                            stringBuffer.append(labelsByKey.get(s));
                            stringBuffer.append("\n");
                        }
                        textView.setText(stringBuffer);
                    }
                    // The visibility is set even when the flag is off, so this call also hides
                    // text that was set by any other method.
                    textView.setVisibility(enable ? VISIBLE : GONE);
                }
            });
        }

        /**
         * The text changes only while FLAG_BIT_8 is on; otherwise it is hidden and the message is
         * lost.
         */
        private void showMessage(String msg) {
            if (textView == null) {
                return;
            }
            textView.post(new Runnable() {
                @Override
                public void run() {
                    boolean enable = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_8);
                    textView.setVisibility(enable ? VISIBLE : GONE);

                    if (enable) {
                        textView.setText(msg);
                    }
                }
            });
        }

        /**
         * Unlike updateLabel and showMessage, this method changes the TextView directly and does
         * not post to it.
         */
        private void showCurrentState(float current, float target, float max, float min, int type) {
            if (!Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_3)) {
                return;
            }
            if (textView == null) {
                return;
            }
            // Only current and target are checked. A current value of 1.5 hides the text even when
            // target, max and min are all valid.
            if (!isInRange(current) || !isInRange(target)) {
                textView.setVisibility(GONE);
                return;
            }

            String s = String.format(Locale.getDefault(), "current:%1$f \n target:%2$f \n max:%3$f \n min:%4$f \n type:%5$s",
                    current, target, max, min, type);
            textView.setVisibility(VISIBLE);
            textView.setText(s);
        }

        private boolean isInRange(float value) {
            // Both bounds are inclusive, so 2 and 19 pass while 19.01 fails.
            return value >= 2 && value <= 19;
        }

        /**
         * This method also changes the TextView directly. When the flag is off, it does nothing
         * and leaves the current text in place.
         */
        private void updateCameraInfo(CameraPosition cameraPosition) {
            if (cameraPosition == null) {
                return;
            }
            if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_4)) {
                if (textView == null) {
                    return;
                }
                textView.setVisibility(VISIBLE);
                // Stays 0 when no agent is set or when the whiteboard returns no Float for
                // "get_auto_rotate".
                float rotation = 0.0f;
                if (agent != null) {
                    Float rotationObj = agent.getWhiteboard().dispatchTyped("get_auto_rotate", null, Float.class);
                    if (rotationObj != null) {
                        rotation = rotationObj;
                    }
                }
                String s = String.format(Locale.getDefault(),
                        "tilt:%1$.2f \n zoom:%2$.2f \n" +
                                "bearing:%3$.2f \n" +
                                " rotation:%4$.2f \n" +
                                " arrowLength:%5$d",
                        cameraPosition.tilt,
                        cameraPosition.zoom,
                        cameraPosition.bearing,
                        rotation,
                        Math.max(0, UiConstants.MarkerParam.getArrowLength(cameraPosition.zoom))
                );
                textView.setText(s);
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The rectangles are drawn after super draws the children, so they appear on top of
            // the TextView.
            super.dispatchDraw(canvas);
            if (isDebugEnabled()) {
                drawRects(canvas);
            }
        }
    }

    /**
     * Shared payload for two messages. "update_debug_view" reads the five numeric fields, and
     * "debug_view_draw_rect" reads key and rects.
     */
    public static class MsgHolder {
        public float current;
        public float target;
        public float max;
        public float min;
        public int type;
        public String key;
        public List<Rect> rects;
    }

    private final DebugView debugView;

    public DebugLayerAgent(AgentManager am, ViewGroup viewGroup) {
        super(am, viewGroup);
        // The overlay is created and added as a MATCH_PARENT child while the agent is being built,
        // before onCreate runs.
        debugView = new DebugView(getContext3());
        debugView.setAgent(this);
        debugView.setBackgroundColor(Color.TRANSPARENT);
        viewGroup.addView(debugView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Every handler returns null and ignores payloads of any other type.
        getWhiteboard().register("update_debug_view", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                if (obj instanceof MsgHolder) {
                    MsgHolder holder = (MsgHolder) obj;
                    getDebugView().showCurrentState(holder.current, holder.target, holder.max, holder.min, holder.type);
                }
                return null;
            }
        });

        getWhiteboard().register("debug_view_draw_rect", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object o) {
                if (o instanceof MsgHolder) {
                    MsgHolder msgHolder = (MsgHolder) o;
                    getDebugView().putRects(msgHolder.key, msgHolder.rects);
                    // Invalidating makes dispatchDraw run again, so the new list is drawn.
                    getDebugView().invalidate();
                }
                return null;
            }
        });
        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                if (obj instanceof MapViewAgent.CameraChangeMsg) {
                    MapViewAgent.CameraChangeMsg cameraChangeMsg = (MapViewAgent.CameraChangeMsg) obj;
                    CameraPosition cameraPosition = cameraChangeMsg.position;
                    if (cameraPosition != null) {
                        getDebugView().updateCameraInfo(cameraPosition);
                    }
                }
                return null;
            }
        });

        getWhiteboard().register("debug_show_tbt_ui", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object mgr) {
                Pair<String, String> switchMsg = TypeUtil.castOrNull(mgr, Pair.class);
                if (switchMsg == null) {
                    return null;
                }
                // String.valueOf turns a null element into the text "null". A null label is
                // therefore not empty: it is stored as "key:null" instead of removing the key.
                String key = String.valueOf(switchMsg.first);
                String label = String.valueOf(switchMsg.second);
                getDebugView().updateLabel(key, label);
                return null;
            }
        });
        // 用来显示页面上debug的信息
        getWhiteboard().register("debug_layer_msg", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object mgr) {
                String info = TypeUtil.castOrNull(mgr, String.class);
                if (info == null) {
                    return null;
                }
                getDebugView().showMessage(info);
                return null;
            }
        });
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies margins at start only if FLAG_BIT_18 is already set. Later changes arrive
        // through the listener registered next.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_18)) {
            applyMargins(getView(), true);
        }
        Navigator.getInstance().getDebugger().addListener(navigateDebuggerListener);

    }

    /**
     * Sets the right and bottom margins of the agent's view to 200 pixels and of the map view to
     * 100 pixels, or resets all four to 0. A view whose layout params are not MarginLayoutParams
     * is left unchanged. Calling setLayoutParams again makes the new margins take effect in the
     * next layout.
     */
    private void applyMargins(View view, boolean enable) {
        if (view != null) {
            ViewGroup.MarginLayoutParams lp = TypeUtil.castOrNull(view.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
            if (lp != null) {
                lp.rightMargin = enable ? 200 : 0;
                lp.bottomMargin = enable ? 200 : 0;
                view.setLayoutParams(lp);
            }
        }

        if (getMapView2() != null) {
            ViewGroup.MarginLayoutParams mapViewLP = TypeUtil.castOrNull(getMapView2().getLayoutParams(), ViewGroup.MarginLayoutParams.class);
            if (mapViewLP != null) {
                mapViewLP.rightMargin = enable ? 100 : 0;
                mapViewLP.bottomMargin = enable ? 100 : 0;
                getMapView2().setLayoutParams(mapViewLP);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops later toggles from changing margins on views of a destroyed
        // agent.
        Navigator.getInstance().getDebugger().removeListener(navigateDebuggerListener);
    }

    private DebugView getDebugView() {
        return debugView;
    }

}
