// Stand-in for the metrics SDK's user-action trail: keeps the last user actions (page visits and the like), the activities alive, the process's memory size and whether an activity was created, which crash and lag reports carry.
package com.meituan.android.common.metricx.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class UserActionsProvider {

    private static final int MAX_ACTIONS = 20;
    private static final UserActionsProvider INSTANCE = new UserActionsProvider();

    private final Deque<String> actions = new ArrayDeque<>();
    private final List<String> aliveActivities = new ArrayList<>();
    private volatile String vmSizeInfo = "";
    private volatile String currentPageTag = "";
    private volatile boolean appLaunched;

    private UserActionsProvider() {
        AppBus.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                appLaunched = true;
                synchronized (aliveActivities) {
                    aliveActivities.add(activity.getClass().getName());
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (aliveActivities) {
                    aliveActivities.remove(activity.getClass().getName());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentPageTag = activity.getClass().getName();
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
        });
    }

    /** The activities created and not yet destroyed, oldest first, joined by ",". */
    public String getAliveActivities() {
        synchronized (aliveActivities) {
            StringBuilder sb = new StringBuilder();
            for (String name : aliveActivities) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(name);
            }
            return sb.toString();
        }
    }

    /** Reads the process's virtual and resident memory size (VmSize, VmRSS) now. */
    public void refreshVmSizeInfo() {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmSize") || line.startsWith("VmRSS")) {
                    if (sb.length() > 0) {
                        sb.append(';');
                    }
                    sb.append(line.replaceAll("\\s+", " ").trim());
                }
            }
        } catch (IOException e) {
            // no /proc here: the info stays as it was
            return;
        }
        vmSizeInfo = sb.toString();
    }

    /** The class name of the page last resumed, "" before any. */
    public String getCurrentPageTag() {
        return currentPageTag;
    }

    /** The page on screen when memory ran out: the page last resumed. */
    public String getOomPage() {
        return currentPageTag;
    }

    /** Whether an activity of the app has been created. */
    public boolean isAppLaunched() {
        return appLaunched;
    }

    /** The memory size read by the last refresh, "" before any. */
    public String getVmSizeInfo() {
        return vmSizeInfo;
    }

    public static UserActionsProvider getInstance() {
        return INSTANCE;
    }

    /** Keeps the last twenty actions; the oldest goes first. */
    public synchronized void addUserAction(String action) {
        if (action == null) {
            return;
        }
        if (actions.size() >= MAX_ACTIONS) {
            actions.pollFirst();
        }
        actions.addLast(action);
        if (logActionListener != null) {
            logActionListener.onLogAction(action);
        }
    }

    /** Told each action as it is logged. */
    public interface OnLogActionListener {
        void onLogAction(String action);
    }

    private volatile OnLogActionListener logActionListener;

    /** The one listener told of each action from now on, in place of any before it. */
    public void setOnLogActionListener(OnLogActionListener listener) {
        logActionListener = listener;
    }

    public void clearOnLogActionListener() {
        logActionListener = null;
    }

    /** The actions joined by ";", newest first when newestFirst is set. */
    public synchronized String getUserActions(boolean newestFirst) {
        StringBuilder sb = new StringBuilder();
        java.util.Iterator<String> it = newestFirst ? actions.descendingIterator() : actions.iterator();
        while (it.hasNext()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(it.next());
        }
        return sb.toString();
    }
}
