package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.ditingcore.model.BasicStatisticModel;

/**
 * Expose Manager
 */
public abstract class ExposeManager {

    /**
     * Trigger bits combine with "|". LOCAL_VISIBLE_FLAG is not a trigger: it requires the whole
     * view to be visible. For example, 0x11 checks on layout only and counts only fully visible
     * views.
     */
    public static final int TRIGGER_LAYOUT = 0x01;
    public static final int TRIGGER_SCROLL = 0x02;
    public static final int LOCAL_VISIBLE_FLAG = 0x10;

    private static ExposeManager instance;

    /**
     * Lazily creates the one ExposeManagerImpl shared by all pages.
     */
    public static ExposeManager getInstance() {
        if (instance == null) {
            synchronized (ExposeManager.class) {
                if (instance == null) {
                    instance = new ExposeManagerImpl();
                }
            }
        }
        return instance;
    }

    /* Register current context activity and start observing its view tree */
    public abstract void registerPage(@NonNull Activity activity);

    /* Unregister and clear all tracked views under current context activity */
    public abstract void unregisterPage(@NonNull Activity activity);

    /* Clear all tracked views and exposed keys */
    public abstract void clearRecords(@NonNull Activity activity);

    /* View expose bind */
    public abstract void trackView(@NonNull View view, BasicStatisticModel model);

    /* View expose unbind */
    public abstract void untrackView(@NonNull View view);

    /* Clear all exposed keys */
    public abstract void resetExposed(@NonNull Activity activity);

    /* Enable or disable expose report */
    public abstract void setExposeEnabled(@NonNull Activity activity, boolean enabled);

    /* Expose trigger mask, including layout and scroll */
    public abstract void setTriggerMask(@NonNull Activity activity, int triggerMask);

    /* Check exposure of all tracked views manually */
    public abstract void checkPageExposure(@NonNull Activity activity);

}
