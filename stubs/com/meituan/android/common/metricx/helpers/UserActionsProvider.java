// Stand-in for the metrics SDK's user-action trail: keeps the last user actions (page visits and the like) that crash and lag reports carry.
package com.meituan.android.common.metricx.helpers;

import java.util.ArrayDeque;
import java.util.Deque;

public final class UserActionsProvider {

    private static final int MAX_ACTIONS = 20;
    private static final UserActionsProvider INSTANCE = new UserActionsProvider();

    private final Deque<String> actions = new ArrayDeque<>();

    private UserActionsProvider() {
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
