/*
 * Records a single finger stroke on a view, draws it as a smoothed path onto an off-screen bitmap,
 * and logs every accepted touch event as a point with coordinates, time since initTime and
 * pressure. onTouchEvent grows the live path and paints it into the bitmap. onDraw copies the
 * bitmap to the screen and overlays a growing, colour-fading ripple at the latest down or up
 * position. On ACTION_UP the stroke is copied into pathList, and replayPaths or flashFirstPathRed
 * redraw those copies and start a horizontal shake. Both effects are timed by wall-clock reads in
 * onDraw, which keeps invalidating until each duration ends; release should come last, since it
 * drops the lists and disables touch.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.widget.tool.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to draw graphs for user & to check for pressure touched
 */
public class TouchView extends BaseImageView {

    /**
     * Called once for every touch event the view accepts, with the masked action, after that
     * event's point has been added to the motion list.
     */
    public interface Listener {
        void onAction(int action);
    }

    /**
     * Pairs an archived stroke with its own paint copy, so recolouring one stroke leaves the live
     * pen unchanged.
     */
    public static class PathDrawingInfo {
        //画笔
        public Paint paint;
        //滑动的路径
        public Path path;

        void drawOn(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }

    private static final String TAG = "TouchView";
    /**
     * With a limit of 1, each finished stroke replaces the previous one in pathList.
     */
    private static final int PATH_LIMIT = 1;
    private static final int INITIAL_MOTION_CAPACITY = 150;

    private static final float TRANSLATE_SPEED = 0.04f;//移动的速度
    private static final long TRANSLATE_DURATION = 600L;//移动多长时间算作一次抖动

    private static final int RIPPLE_RADIUS = 100;//波纹的半径
    private static final long RIPPLE_DURATION = 500L;//波纹多长时间算作一次波动

    private Listener listener;
    //保存上一次点的坐标
    private float lastX;
    private float lastY;

    //画图用的图片
    private Bitmap bitmap;
    private Paint paint;
    private Canvas canvas;
    //当前的路径
    private Path path;

    // 按下时的时间
    private long firstDownTime;
    // 存放之前画过的Path，实现Path动画的效果
    private List<PathDrawingInfo> pathList;

    private boolean touchable = true;//是否可以滑动
    private boolean animating = false;//是否需要做移动
    private long animStartTime = -1L;
    private AccelerateInterpolator interpolator;
    private ArrayList<Point> motionList;//点集合


    private long rippleStartTime = -1L;
    private boolean rippling = false;

    private ArgbEvaluator evaluator;
    private float rippleX;
    private float rippleY;
    private Paint ripplePaint;
    private int rippleStartColor;
    private int rippleEndColor;


    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);//调用getDrawingCache()才有效，并返回缓存的Bitmap
        initPaints();
    }

    public TouchView(Context context) {
        this(context, null);
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Wall-clock milliseconds of the latest ACTION_DOWN, or 0 before any touch.
     */
    public long getmFirstDownTime() {
        return firstDownTime;
    }

    private long initTime;

    /**
     * Subtracted from each recorded point's timestamp; if it is never set it stays 0, and point
     * times are then absolute epoch milliseconds.
     */
    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {//初始化时间
        this.initTime = initTime;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<PathDrawingInfo> getPathList() {
        return pathList;
    }

    /***
     * 将第一条路径标红并抖动
     */
    public void flashFirstPathRed() {
        // If pathList is empty, get(0) throws, the catch absorbs it, and nothing is replayed or
        // shaken.
        try {
            if (pathList != null) {
                PathDrawingInfo info = pathList.get(0);
                if (info != null) {
                    // Only the archived paint copy turns red, so the next stroke still uses the
                    // normal pen colour.
                    info.paint.setColor(Color.RED);
                }
            }
            replayPaths();//重放路径
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPaints() {
        pathList = new ArrayList<>(PATH_LIMIT);
        motionList = new ArrayList<>(INITIAL_MOTION_CAPACITY);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);//设置相交路径时的绘制效果
        paint.setStrokeCap(Paint.Cap.ROUND);//在路径末尾的样式
        paint.setStrokeWidth(20.0F);//画笔的宽度
        paint.setColor(0xFFC4C7D0);//画笔的颜色
        path = new Path();




        //ripple
        interpolator = new AccelerateInterpolator();
        evaluator = new ArgbEvaluator();//在动画期间、色值之间完成平滑过渡
      // Paint.FILL:画笔填充模式
        ripplePaint = new Paint(paint);
        ripplePaint.setStyle(Paint.Style.FILL);
        //得到颜色的值
        rippleStartColor = ContextCompat.getColor(getContext(), R.color.yoda_ninediagram_ripple_start_color);
        rippleEndColor = ContextCompat.getColor(getContext(), R.color.yoda_ninediagram_ripple_end_color);
        ripplePaint.setColor(rippleStartColor);


    }

    private void initBitmap() {
        // Needs the view to be laid out first, because createBitmap rejects a width or height of
        // 0.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);//创建与View同样大小的图片
        // Bitmap.Config.ARGB_8888代表图片格式，
        // 每个像素点4个颜色通道（argb = a：透明度、r：红色、g：绿色、b：蓝色）；
        // 每个颜色通道占8 bit，因此每个像素点需要存储4byte的数据。
        canvas = new Canvas(bitmap);//在图片上绘制的画布
    }

    public void setPenColor(int color) {//设置画笔的颜色
        paint.setColor(color);
    }

    public void setStrokeWidth(int width) {//设置画笔的宽度
        paint.setStrokeWidth(width);
    }

    public void setPenAlpha(int alpha) {//设置前景透明度
        paint.setAlpha(alpha);
    }

    // 重放所有存储的Path
    public void replayPaths() {
        if (pathList != null) {
            if (bitmap == null) {
                initBitmap();
            }
            // Erasing first leaves only the archived paths on the bitmap, replacing whatever the
            // live stroke drew there.
            bitmap.eraseColor(Color.TRANSPARENT);//将ALPHA分量全部填充为0
            for (PathDrawingInfo info : pathList) {
                info.drawOn(canvas);
            }
            animating = true;
            animStartTime = System.currentTimeMillis();//设置动画的时间
            invalidate();//重绘
        }
    }

    //暴露给外部调用的接口(清除当前画布上的路径)
    public void clear() {
        try {
            if (pathList != null) {
                pathList.clear();
            }
            if (bitmap != null) {
                bitmap.eraseColor(Color.TRANSPARENT);//将ALPHA分量全部填充为0
            }
            if (motionList != null) {
                motionList.clear();
            }
            // rewind empties the path but keeps its allocated storage for the next stroke.
            path.rewind();//清空当前路径

            invalidate();//刷新View
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //归档路径
    private void archivePath() {
        //只保留一条路径
        if (pathList.size() == PATH_LIMIT) {
            pathList.remove(0);
        }
        // The path and paint are copied because this.path is rewound just below and the pen paint
        // can change later.
        Path path = new Path(this.path);
        Paint paint = new Paint(this.paint);
        PathDrawingInfo pathDrawingInfo = new PathDrawingInfo();
        pathDrawingInfo.path = path;
        pathDrawingInfo.paint = paint;
        pathList.add(pathDrawingInfo);
        this.path.rewind();//清空当前路径
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating) {
            canvas.save();
            long nowMills = System.currentTimeMillis();
            // Shake trace: val is elapsed time × 0.04, and the offset is (val − 4·idx) × 5 with a
            // sign that flips each idx. At 50 ms, val = 2, idx = 0, offset +10 px; at 150 ms, val
            // = 6, idx = 1, offset −10 px. The offset ramps 0→20 px every 100 ms with alternating
            // direction, across six ramps in 600 ms.
            if ((nowMills - animStartTime) < TRANSLATE_DURATION) {
                //Math.pow算次方
                double val = (nowMills - animStartTime) * TRANSLATE_SPEED;
                int idx = (int) (val / 4);
                //左右交替的水平抖动
                float translateDistance = (float) (Math.pow(-1, idx) * (val - 4 * idx)) * 5;

                canvas.translate(translateDistance, 0);
                if (bitmap != null) {
                    //Draw the specified bitmap, with its top/left corner at (left,top), using the specified paint,
                    // transformed by the current matrix.
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
                invalidate();
            } else {
                // This last invalidate gives one more frame, which takes the non-animating branch
                // and draws the bitmap back at offset 0.
                invalidate();
                animating = false;
            }
            // Restoring removes the translation before the ripple is drawn, so the ripple stays at
            // the touch point.
            canvas.restore();
        } else {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }


        if (rippling) {
            long time = System.currentTimeMillis() - rippleStartTime;
            if (time < RIPPLE_DURATION) {
                // Ripple trace: AccelerateInterpolator with its default factor returns progress
                // squared. At 250 ms, progress = 0.5, radius = 0.25 × 100 = 25 px, and the colour
                // is halfway between the start and end colours.
                float progress = time * 1.0f / RIPPLE_DURATION;
                float rippleRadius = interpolator.getInterpolation(progress) * RIPPLE_RADIUS;//获得插值器当前插值时间点的插值
                int currentColor = (Integer) evaluator.evaluate(progress, rippleStartColor, rippleEndColor);
                ripplePaint.setColor(currentColor);
                canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
                invalidate();//重绘
            } else {
                rippling = false;
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning false leaves the gesture unconsumed, and no point is recorded and the
            // listener is not called.
            return false;
        }

        // 触摸事件的类型，按下、移动、抬起
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // 触摸事件手指所在的X,Y坐标
        float x = event.getX();
        float y = event.getY();

        float p = event.getPressure();//获取触摸的压力

        // Timestamps use the wall clock rather than the event's own uptime-based time.
        long eventTime = System.currentTimeMillis();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture wipes the previous stroke and recorded points.
                clear();//清除画布

                lastX = x;
                lastY = y;

                this.firstDownTime = eventTime;
                // 将当前Path的绘制起点转移到(x,y)坐标处
                path.moveTo(x, y);
                rippling = true;
                rippleStartTime = System.currentTimeMillis();
                rippleX = x;
                rippleY = y;
                break;

            // 手指抬起
            case MotionEvent.ACTION_UP:
                rippling = true;
                rippleStartTime = System.currentTimeMillis();
                rippleX = x;
                rippleY = y;
                invalidate();

                // 将当前的Path保存到列表中
                archivePath();
                break;

            case MotionEvent.ACTION_MOVE:
                // Midpoint smoothing: from last (10,10) to x,y (30,10), the curve ends at (20,10)
                // with (10,10) as control point, so each segment stops halfway to the finger.
                path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);//画弧路径  (lastX,lastY)是弧控制点  ((lastX + x) / 2, (lastY + y) / 2)是终点

                // The bitmap is created lazily on the first move, sized to the view. Until then
                // clear() and onDraw have no bitmap to work on.
                if (bitmap == null) {
                    initBitmap();
                }
                // 画path
                canvas.drawPath(path, paint);
                invalidate();

                lastX = x;
                lastY = y;
                long downTime = firstDownTime;
                break;
            default:
                break;
        }

        // 记录点的坐标、相对初始化的时间差和压力
        Point point = new Point(x, y, (System.currentTimeMillis() - initTime), p);
        // The point is recorded for every accepted action, including default ones.
        motionList.add(point);

        if (listener != null) {
            listener.onAction(action);
        }

        return true;
    }


    /**
     * Returns the live list, so later touches and clear() change what the caller holds.
     */
    public List<Point> getMotionList() {
        return motionList;
    }

    public void release() {
        // After release, pathList and motionList are null; clear() and replayPaths check for null
        // and do nothing.
        if (pathList != null) {
            pathList.clear();
            pathList = null;
        }
        if (motionList != null) {
            motionList.clear();
            motionList = null;
        }
        if (bitmap != null) {
            bitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
        // Touch stays off after release, as the lists it records into are gone.
        touchable = false;
    }
}
