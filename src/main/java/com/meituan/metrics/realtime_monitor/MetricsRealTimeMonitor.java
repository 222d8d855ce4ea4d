/*
 * Shows a draggable overlay window that charts live CPU, memory or FPS samples on a SurfaceView.
 * The constructor sizes the window from the display and checks overlay permission, then start adds
 * the window, builds paints and the render buffer, starts a renderer HandlerThread and registers
 * for app monitor callbacks. Sample callbacks post messages to that thread's handler, which feeds
 * the matching RealTimeData, and a self-rescheduling PAINT message redraws about once per second.
 * Taps cycle the charted series, double taps toggle a doubled window size and drags move the
 * window; samples and drawing are both handled on the renderer thread.
 */
package com.meituan.metrics.realtime_monitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.lifecycle.MetricsAppMonitorCallback;
import com.meituan.metrics.sampler.RealTimeMonitor;

import java.text.DecimalFormat;
import java.util.ListIterator;

@Keep
public class MetricsRealTimeMonitor implements RealTimeMonitor, MetricsAppMonitorCallback, View.OnTouchListener {

    /**
     * At most one decimal digit: 12.34 prints as 12.3 and 5.0 as 5.
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#.#");
    // 坐标轴指示线数
    static final int GUIDES_LINE_COUNT = 3;

    /**
     * Message codes for samples; their values double as indexes into realTimeData and
     * realTimeLineShaders.
     */
    private static final int REALTIME_CPU = 0;
    private static final int REALTIME_MEM = 1;
    private static final int REALTIME_FPS = 2;
    /**
     * Milliseconds between self-scheduled PAINT messages.
     */
    private static final int RENDER_INTERVAL = 1000;
    private static final int PAINT = 3;

    /**
     * Sample count limit per series and the number of x slots in renderBuffer.
     */
    static final int MAX_VALUE_LENGTH = 60;
    /**
     * Raw finger position and window position captured at ACTION_DOWN; each move is measured from
     * these anchors.
     */
    private float lastDownX;
    private float lastDownY;
    private int lastPosX;
    private int lastPosY;
    private GestureDetector gestureDetector;
    private View floatView;
    private final WindowManager wm;
    private WindowManager.LayoutParams floatParams;
    private HandlerThread monitorRendererThread;

    private final Context context = Metrics.getInstance().getContext();
    private Paint textPaint;
    private Paint highLightBg;
    private Paint guidesNumberPaint;
    private Paint guidesLinePaint;
    private Paint linePaint;
    private SurfaceHolder surfaceHolder;
    private Drawable selectedBg = new ColorDrawable(0xF2F2F200);
    /**
     * Canvas size fixed at construction; since the surface keeps this fixed buffer size, a
     * double-tapped window scales this same canvas instead of enlarging it.
     */
    private Point initialCanvasSize;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler rendererHandler;
    /**
     * A positive fixedMax pins the chart's top (100 for CPU, 60 for FPS); memory's -1 makes the
     * scale follow the observed maximum.
     */
    private RealTimeData cpuData = new RealTimeData("%", 100, "CPU");
    private RealTimeData memData = new RealTimeData("M", -1, "MEM");
    private RealTimeData fpsData = new RealTimeData("", 60, "FPS");
    /**
     * Order must match REALTIME_CPU, REALTIME_MEM, REALTIME_FPS, the shader slots and the text
     * rows drawn in draw.
     */
    private RealTimeData[] realTimeData = new RealTimeData[]{cpuData, memData, fpsData};
    private Shader[] realTimeLineShaders = new Shader[realTimeData.length];
    /**
     * Four floats per line segment (x0, y0, x1, y1): initRenderData fills the x slots once and
     * draw rewrites the y slots each frame.
     */
    private float[] renderBuffer = new float[4 * MAX_VALUE_LENGTH];

    /**
     * Written by taps on the main thread and read by draw on the renderer thread.
     */
    private int selectedDataIndex = 0;
    private GestureDetector.OnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        boolean zoomed;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Cycles 0, 1, 2, then back to 0.
            selectedDataIndex = (selectedDataIndex + 1) % realTimeData.length;
            // 手动重绘一帧
            rendererHandler.sendEmptyMessage(PAINT);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatView.getLayoutParams();
            if (zoomed) {
                layoutParams.width /= 2;
                layoutParams.height /= 2;
            } else {
                layoutParams.width *= 2;
                layoutParams.height *= 2;
                // The base width is half the screen, so the doubled window is full width and is
                // moved to the left edge to stay on screen.
                layoutParams.x = 0;
            }
            zoomed = !zoomed;
            wm.updateViewLayout(floatView, layoutParams);
            return true;
        }
    };

    /**
     * Stops early if WindowManager is unavailable or overlay permission is missing; then start is
     * never called and rendererHandler stays null, so every later callback does nothing.
     */
    public MetricsRealTimeMonitor() {
        Context context = Metrics.getInstance().getContext();
        ViewGroup container = new RelativeLayout(context);

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            new IllegalStateException("get WindowManager service failed").printStackTrace();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Half the screen wide with a 5:2 aspect, e.g. a 1080 px display gives a 540 x 216 window.
        final int floatWindowWidth = metrics.widthPixels / 2;
        final int floatWindowHeight = floatWindowWidth * 2 / 5;

        // Overlay type on Android O and later, system alert before; not focusable and not
        // touch-modal so keys and outside touches still reach the app, and no-limits lets it be
        // dragged past screen edges.
        floatParams = new WindowManager.LayoutParams(floatWindowWidth, floatWindowHeight, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        floatParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A quarter of the screen width from the left, which centres the half-width window
        // horizontally.
        floatParams.x = floatWindowWidth / 2;
        floatParams.y = 0;

        SurfaceView surfaceView = new SurfaceView(context);
        container.addView(surfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Without permission, opens the system settings page for this package and returns, leaving
        // this instance inactive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, "请先打开悬浮窗权限", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        container.setOnTouchListener(this);
        floatView = container;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.setFixedSize(floatWindowWidth, floatWindowHeight);
        initialCanvasSize = new Point(floatWindowWidth, floatWindowHeight);
        start();
    }

    /**
     * Runs only on the renderer thread via PAINT messages; skips the frame while the surface is
     * being created or when no canvas can be locked, such as while the window is removed in the
     * background.
     */
    private void draw() {

        if (surfaceHolder.isCreating()) {
            return;
        }
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // Clears to fully transparent first, then lays a translucent black backdrop.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        canvas.drawColor(0x4F000000);

        RealTimeData selectedData = realTimeData[selectedDataIndex];
        int size = selectedData.values.size();
        // A line needs at least two samples; the frame is still posted so the cleared backdrop
        // shows.
        if (size <= 1) {
            surfaceHolder.unlockCanvasAndPost(canvas);
            return;
        }
        ListIterator<Double> iterator = selectedData.values.listIterator();
        Double yScaleMax = selectedData.getScaleMax();
        // Each pass reads samples i and i+1 into the y slots of segment i, then steps back one so
        // the next segment starts at sample i+1; with 5 samples it fills segments 0 to 3 and the
        // break stops before next runs past the end.
        for (int i = 0; iterator.hasNext(); ++i) {
            renderBuffer[4 * i + 1] = getYByValue(iterator.next(), yScaleMax);
            renderBuffer[4 * i + 3] = getYByValue(iterator.next(), yScaleMax);
            iterator.previous();
            if (i >= size - 2)
                break;
        }

        // 重绘坐标轴指示线
        double guideStepValue = yScaleMax / 4;
        // Splits the height into four bands with guides at 1/4, 2/4 and 3/4, labelled with the
        // value at that height: a scale max of 100 gives labels 75, 50 and 25.
        float guideStepY = initialCanvasSize.y / 4f;
        for (int gi = 1; gi <= GUIDES_LINE_COUNT; ++gi) {
            float y = guideStepY * gi;
            canvas.drawLine(0, y, initialCanvasSize.x, y, guidesLinePaint);
            // Right-aligned at the right edge so labels sit inside the chart.
            canvas.drawText(String.valueOf((int) (yScaleMax - gi * guideStepValue)), initialCanvasSize.x, y, guidesNumberPaint);
        }
        // 重绘数值线
        linePaint.setShader(realTimeLineShaders[selectedDataIndex]);
        // Draws size - 1 segments, four floats each.
        canvas.drawLines(renderBuffer, 0, (size - 1) * 4, linePaint);
        // 重绘提示文本
        canvas.drawText(formatValues(cpuData), 0, textPaint.getTextSize(), textPaint);
        canvas.drawText(formatValues(memData), 0, textPaint.getTextSize() * 2, textPaint);
        canvas.drawText(formatValues(fpsData), 0, textPaint.getTextSize() * 3, textPaint);
        // One row per series, with rows spaced one text height apart; the selected row gets a
        // highlight box behind its text.
        for (int tip1 = 0; tip1 < realTimeData.length; ++tip1) {
            String tip = formatValues(realTimeData[tip1]);
            float textY = textPaint.getTextSize() * (tip1 + 1);
            if (tip1 == selectedDataIndex) {
                // Box spans from one text height above the baseline down to the baseline and is as
                // wide as the text.
                canvas.drawRect(0, textY - textPaint.getTextSize(), textPaint.measureText(tip), textY, highLightBg);
            }
            canvas.drawText(tip, 0, textY, textPaint);
        }

        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Unit follows only the last value, e.g. "CPU:42.5%(10-80)~35.2" for last 42.5, min 10, max 80
     * and average 35.2.
     */
    private static String formatValues(RealTimeData data) {
        // label:0.0(0.0-200.0)~123.0
        return String.format("%s:%s%s(%s-%s)~%s", data.getLabel(), NUMBER_FORMAT.format(data.lastValue),
                data.unit, NUMBER_FORMAT.format(data.minValue), NUMBER_FORMAT.format(data.maxValue), NUMBER_FORMAT.format(data.average));
    }

    /**
     * Called once from start with the initial width; x positions step by width / 59, so a 540 px
     * canvas gives segments about 9.15 px wide.
     */
    private void initRenderData(int canvasWidth) {
        float stepX = canvasWidth * 1.0f / (MAX_VALUE_LENGTH - 1);
        for (int i = 0; i < MAX_VALUE_LENGTH; ++i) {
            renderBuffer[i * 4] = i * stepX;
            renderBuffer[i * 4 + 2] = i * stepX + stepX;
        }

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xfff2f200);
        linePaint.setStrokeWidth(3.3f);
        linePaint.setStrokeJoin(Paint.Join.BEVEL);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);

        // Red at the top to green at the bottom, so high CPU and memory values show red; FPS uses
        // the reverse so low frame rates show red.
        Shader colorShader = new LinearGradient(0, 0, 0, initialCanvasSize.y, new int[]{Color.RED, 0xfff2f200, Color.GREEN}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        realTimeLineShaders[0] = colorShader;
        realTimeLineShaders[1] = colorShader;
        realTimeLineShaders[2] = new LinearGradient(0, initialCanvasSize.y, 0, 0, new int[]{Color.RED, 0xfff2f200, Color.GREEN}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        linePaint.setDither(true);

        textPaint = new TextPaint();
        textPaint.setColor(0xFFFF4444);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // 将画布竖边拆分九份
        textPaint.setTextSize(canvasWidth * 2 / 5 / 9);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setAntiAlias(true);

        highLightBg = new Paint();
        highLightBg.setStyle(Paint.Style.FILL);
        highLightBg.setColor(0x3F00F200);

        guidesLinePaint = new Paint();
        guidesLinePaint.setStyle(Paint.Style.STROKE);
        guidesLinePaint.setColor(0x7FF1F1F1);
        guidesLinePaint.setStrokeWidth(1.5f);

        guidesNumberPaint = new Paint();
        guidesNumberPaint.setTextAlign(Paint.Align.RIGHT);
        guidesNumberPaint.setColor(0x7FF1F1F1);
        guidesNumberPaint.setTypeface(Typeface.MONOSPACE);
        guidesNumberPaint.setAntiAlias(true);
        guidesNumberPaint.setTextSize(textPaint.getTextSize() * 0.8f);
    }

    /**
     * Creates the thread and handler that own all sample updates and drawing, then schedules the
     * first PAINT after 100 ms.
     */
    private void startRenderer() {
        monitorRendererThread = new HandlerThread("metrics-monitor");
        monitorRendererThread.start();
        rendererHandler = new Handler(monitorRendererThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Sample messages carry a boxed Double; PAINT messages carry none, which is
                // harmless because data stays null for them.
                Double val = (Double) msg.obj;
                RealTimeData data = null;
                switch (msg.what) {
                    case REALTIME_CPU:
                        data = cpuData;
                        break;
                    case REALTIME_MEM:
                        data = memData;
                        // Memory values are divided by 1,000,000, so 250,000,000 is stored and
                        // shown as 250 with unit M.
                        val /= (1000 * 1000);
                        break;
                    case REALTIME_FPS:
                        data = fpsData;
                        break;
                    case PAINT:
                        // Rescheduled before drawing so the chain continues even when draw returns
                        // early.
                        sendEmptyMessageDelayed(PAINT, RENDER_INTERVAL);
                        draw();
                        break;
                }
                if (data != null)
                    data.addSample(val);
            }
        };
        // 延迟开始绘制
        rendererHandler.sendEmptyMessageDelayed(PAINT, 100);
    }

    /**
     * Only acts after a successful start; clearing rendererHandler stops the sample callbacks from
     * posting, and the window is removed only while it is still attached.
     */
    @Override
    public void destroy() {
        if (rendererHandler != null) {
            monitorRendererThread.interrupt();
            rendererHandler = null;
            monitorRendererThread = null;
            if (floatView != null && floatView.getParent() != null) {
                wm.removeViewImmediate(floatView);
                floatView = null;
            }
        }
    }


    /**
     * Stops the paint chain and detaches the window, while samples keep being recorded;
     * onForeground reverses both steps.
     */
    public void onBackground() {
        if (rendererHandler != null) {
            rendererHandler.removeMessages(PAINT);
            wm.removeView(floatView);
        }
    }

    /**
     * Samples are posted rather than stored directly so every RealTimeData change happens on the
     * renderer thread.
     */
    @Override
    public void onCpu(final double cpuUsage) {
        if (rendererHandler != null)
            rendererHandler.obtainMessage(REALTIME_CPU, cpuUsage).sendToTarget();
    }

    @Override
    public void onFPS(final double fps) {
        if (rendererHandler != null)
            rendererHandler.obtainMessage(REALTIME_FPS, fps).sendToTarget();
    }

    public void onForeground() {
        if (rendererHandler != null) {
            // Re-adds the window with its current layout params, so drag position and zoom survive
            // the round trip.
            rendererHandler.sendEmptyMessageDelayed(PAINT, RENDER_INTERVAL);
            wm.addView(floatView, floatView.getLayoutParams());
        }
    }

    @Override
    public void onMemory(final double usedMem) {
        if (rendererHandler != null)
            rendererHandler.obtainMessage(REALTIME_MEM, usedMem).sendToTarget();
    }

    /**
     * The gesture detector is created on the first touch; gestures it consumes (taps, double taps)
     * skip the drag handling below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null)
            gestureDetector = new GestureDetector(context, simpleOnGestureListener);
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        int action = event.getAction();
        float x = event.getRawX();
        float y = event.getRawY();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) v.getLayoutParams();
        if (action == MotionEvent.ACTION_DOWN) {
            lastDownX = x;
            lastDownY = y;
            lastPosX = layoutParams.x;
            lastPosY = layoutParams.y;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // New position is the down-time position plus finger travel, e.g. window x 270 with
            // the finger moving from raw x 100 to 150 gives 320; only the left and top edges are
            // clamped.
            layoutParams.x = (int) (lastPosX + x - lastDownX);
            layoutParams.y = (int) (lastPosY + y - lastDownY);
            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            }
            if (layoutParams.y < 0) {
                layoutParams.y = 0;
            }
            wm.updateViewLayout(v, layoutParams);

            return true;
        }

        return false;
    }

    /**
     * Order matters: the window is added first, paints and buffers need initialCanvasSize, and app
     * monitor registration comes last; any failure is reported and then rethrown.
     */
    public void start() {
        try {
            wm.addView(floatView, floatParams);
            initRenderData(initialCanvasSize.x);
            startRenderer();
            MetricsActivityLifecycleManager.getInstance().registerAppMonitor(this);
        } catch (Exception e) {
            // 上报异常后重新抛出
            Metrics.reportException(e, 1, null, false);
            throw e;
        }
    }

    /**
     * Maps 0 to the bottom and maxValue to the top: value 50 of 100 on a 216 px canvas gives y
     * 108.
     */
    private float getYByValue(Double value, Double maxValue) {
        return initialCanvasSize.y - (float) ((value / maxValue) * initialCanvasSize.y);
    }
}
