/*
 * Keeps caller-created floating views attached to the decor view of activities. After register
 * installs the lifecycle callbacks, each activity start is remembered through a weak reference and
 * every config is shown there. addConfig shows a config right away in the given activity or the
 * last started one, and removeConfig detaches it from every activity. Each config maps each
 * activity weakly to its own view, so an activity gets at most one view per config. Draggable
 * configs share one touch listener across activities, so the last dragged position is reapplied
 * when the view appears elsewhere.
 */
package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FloatViewManager {
    /**
     * Created eagerly; the constructor is protected, so subclasses can replace this instance.
     */
    protected static FloatViewManager instance = new FloatViewManager();

    public static FloatViewManager getInstance() {
        return instance;
    }

    protected FloatViewManager() {
    }

    /**
     * Only the first non-null application gets the callbacks; later calls do nothing.
     */
    protected boolean registered = false;
    /**
     * Set on every activity start and null until the first start after register; held weakly so a
     * stopped activity is not kept alive by the manager.
     */
    protected WeakReference<Activity> activityRef;
    /**
     * Copy-on-write lets the lifecycle callbacks iterate while configs are added or removed
     * without a ConcurrentModificationException.
     */
    protected List<FloatViewConfig> configs = new CopyOnWriteArrayList<>();

    public void register(Application application) {
        if (registered || application == null) return;

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        registered = true;
    }

    public void addConfig(FloatViewConfig config) {
        addConfig(config, null);
    }

    /**
     * The config joins the list before it is shown, so even with no target yet it appears at the
     * next activity start; the target is resolved on the calling thread.
     */
    public void addConfig(final FloatViewConfig config, final Activity activity) {
        if (config == null) return;

        configs.add(config);
        final Activity target = (activity == null && activityRef != null) ? activityRef.get() : activity;
        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInActivity(config, target);
            }
        });
    }

    public void removeConfig(FloatViewConfig config) {
        removeConfig(config, null);
    }

    public void removeConfig(final FloatViewConfig config, Activity activity) {
        // Configs that were never added are ignored.
        if (config == null || !configs.contains(config)) return;

        final Activity target = (activity == null && activityRef != null) ? activityRef.get() : activity;
        // No views exist yet, so the config can be dropped at once without touching the UI thread.
        if (config.views == null || config.views.size() == 0) {
            configs.remove(config);
            return;
        }

        UIThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    View view = config.views.get(target);
                    if (view != null) {
                        ViewGroup decorView = (ViewGroup) target.getWindow().getDecorView();
                        decorView.removeView(view);
                    }
                }
                // The loop also covers the target, and removing a view that is already detached
                // has no effect; activities that are finishing are skipped.
                for (Map.Entry<Activity, View> entry : config.views.entrySet()) {
                    View view = entry.getValue();
                    Activity activity = entry.getKey();
                    if (view == null || activity == null || activity.isFinishing())
                        continue;
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    if (decorView != null) decorView.removeView(view);
                }
                config.views.clear();
                configs.remove(config);
            }
        });
    }

    /**
     * Without a touch listener the config is not draggable, and the view keeps its own touch
     * handling.
     */
    protected void attachTouchListener(View view, FloatViewConfig config) {
        if (config == null || config.touchListener == null) return;

        view.setOnTouchListener(config.touchListener);
        restorePosition(view, config);
    }

    // Float.MIN_VALUE marks a coordinate that has not been set
    protected void restorePosition(View view, FloatViewConfig config) {
        DraggableTouchListener listener = config.touchListener;
        if (listener == null) return;
        if (listener.x != Float.MIN_VALUE) view.setX(listener.x);
        if (listener.y != Float.MIN_VALUE) view.setY(listener.y);
    }

    /**
     * Applies the configured starting position; attachTouchListener runs after this, so a dragged
     * position overrides it.
     */
    protected void applyBehaviorPosition(View view, FloatViewConfig config) {
        BehaviorConfig behaviorConfig = config.behavior;
        if (behaviorConfig == null) return;
        if (behaviorConfig.x != Float.MIN_VALUE) view.setX(behaviorConfig.x);
        if (behaviorConfig.y != Float.MIN_VALUE) view.setY(behaviorConfig.y);
    }

    protected void showInActivity(FloatViewConfig config, Activity activity) {
        if (config == null || activity == null) return;

        // A null activityName matches every activity; otherwise it must equal the fully qualified
        // class name.
        boolean canShow = config.activityName == null || config.activityName.equals(activity.getClass().getName());
        if (!canShow) return;

        // An activity that already has a view is only repositioned; a new view is made only when
        // none is stored.
        View view = config.views.get(activity);
        if (view == null) {
            view = config.creator.create(activity);
            // If the creator returns null, nothing is stored and the next start of that activity
            // tries again.
            if (view != null) {
                applyBehaviorPosition(view, config);
                attachTouchListener(view, config);
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Adding to the decor view places the view above the activity's content at its own
                // size.
                decorView.addView(view, params);
                config.views.put(activity, view);
            }
        } else {
            restorePosition(view, config);
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == null) return;
            // The most recently started activity becomes the default target for addConfig and
            // removeConfig.
            activityRef = new WeakReference<>(activity);

            for (FloatViewConfig config : configs) {
                showInActivity(config, activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == null) return;

            // Only mapping entries for matching configs are dropped; the views leave with the
            // destroyed window and are not removed explicitly.
            for (FloatViewConfig config : configs) {
                if (config == null || (config.activityName != null && !config.activityName.equals(activity.getClass().getName())))
                    continue;

                config.views.remove(activity);
            }
        }
    };

    /**
     * Moves the view with the finger and turns a short press into a click; all events are
     * consumed, so clicks arrive only through performClick.
     */
    protected static class DraggableTouchListener implements View.OnTouchListener {
        private float downRawX;
        private float downRawY;
        private float offsetX;
        private float offsetY;
        private float x = Float.MIN_VALUE;
        private float y = Float.MIN_VALUE;
        private static final int CLICK_SLOP = 50;

        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // Offset is the finger's distance from the view's position. A press at raw x
                    // 300 on a view at x 250 gives 50, so a move to 400 puts the view at 350.
                    offsetX = event.getRawX() - view.getX();
                    offsetY = event.getRawY() - view.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The position is kept so restorePosition can place this config's views in
                    // other activities at the same spot.
                    x = event.getRawX() - offsetX;
                    y = event.getRawY() - offsetY;
                    view.setX(x);
                    view.setY(y);
                    break;
                case MotionEvent.ACTION_UP:
                    float upRawX = event.getRawX();
                    float upRawY = event.getRawY();
                    // Example: a release 30 px right and 40 px down of the press counts as a
                    // click, but 60 px right does not; within the slop the view still moves.
                    float upDX = upRawX - downRawX;
                    float upDY = upRawY - downRawY;
                    // a release close to the press point counts as a click
                    if (Math.abs(upDX) <= CLICK_SLOP && Math.abs(upDY) <= CLICK_SLOP) {
                        view.performClick();
                    }
                    break;
                default:
                    // Events such as ACTION_CANCEL are consumed as well.
                    return true;
            }
            return true;
        }
    }

    public static class FloatViewConfig {
        /**
         * Weak keys let an activity's entry vanish once it is garbage collected; the field is
         * package-private so the manager reads it directly.
         */
        Map<Activity, View> views = new WeakHashMap<>();
        private IViewCreator creator;
        private DraggableTouchListener touchListener;
        private String activityName;
        private BehaviorConfig behavior;

        public FloatViewConfig(IViewCreator creator) {
            this(null, null, creator);
        }

        public FloatViewConfig(BehaviorConfig behavior, IViewCreator creator) {
            this(null, behavior, creator);
        }

        public FloatViewConfig(String activityName, IViewCreator creator) {
            this(activityName, null, creator);
        }

        public FloatViewConfig(String activityName, BehaviorConfig behavior, IViewCreator creator) {
            this.creator = creator;
            this.activityName = activityName;
            this.behavior = behavior;
            // Only draggable behaviors get a listener, one instance per config.
            if (behavior != null && behavior.draggable) touchListener = new DraggableTouchListener();
        }
    }

    public static class BehaviorConfig {
        /**
         * Float.MIN_VALUE leaves that axis at the view's own layout position.
         */
        public float x = Float.MIN_VALUE;
        public float y = Float.MIN_VALUE;
        public boolean draggable;
    }

    public interface IViewCreator {
        /**
         * Called on the UI thread, once for each matching activity that has no stored view.
         */
        View create(Activity activity);
    }
}
