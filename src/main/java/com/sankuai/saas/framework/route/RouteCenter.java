package com.sankuai.saas.framework.route;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The class is used to manage the {@link RouteInfo} to find the match {@link RouteInfo} to process
 * message
 */
public final class RouteCenter {

    /**
     * lock for registered routes
     */
    private final Lock lock = new ReentrantLock();

    /**
     * the registered routes of match type 1, matched by their pattern
     */
    private final List<RouteInfo> primaryRoutes = new ArrayList<>();

    /**
     * the registered routes of other match types, matched by their plain uri
     */
    private final List<RouteInfo> secondaryRoutes = new ArrayList<>();

    /**
     * the constructor for {@link RouteCenter}
     */
    private RouteCenter() {
    }

    /**
     * Only one instance of the class in the BundlePlatform.
     *
     * @return the only instance in the current State
     */
    public static RouteCenter getInstance() {
        // The holder class is initialized on the first call, and the JVM makes that happen once.
        return InnerHolder.instance;
    }

    /**
     * Find the route for the {@code message}, which is registered previously
     * <p>
     * The routes in {@link RouteCenter#secondaryRoutes} are matched first by their plain uri,
     * then the routes in {@link RouteCenter#primaryRoutes} by their pattern
     *
     * @param message the message used to do routing
     * @return target route, or null if doesn't find it
     */
    @Nullable
    RouteInfo findRoute(@NonNull RouteMessage message) {
        // Plain routes are checked before patterns, so an exact match always beats any pattern.
        // Within each list the first match in sorted order wins, so RouteInfo's ordering sets
        // priority.
        Preconditions.requireNonNullWithMessage(message, "the route message shouldn't be null");

        List<RouteInfo> secondary;
        List<RouteInfo> primary;
        try {
            lock.lock();
            secondary = new ArrayList<>(secondaryRoutes);
            primary = new ArrayList<>(primaryRoutes);
        } finally {
            lock.unlock();
        }

        RouteInfo foundRoute = null;
        for (RouteInfo route : secondary) {
            // Plain routes are compared with getHostAndPath, while pattern routes below are tested
            // against getRawUri.
            if (TextUtils.equals(route.getPlainUri(), message.getHostAndPath())) {
                foundRoute = route;
                break;
            }
        }

        if (foundRoute == null) {
            for (RouteInfo route : primary) {
                // matches() requires the pattern to cover the whole raw uri, not just part of it.
                if (route.getPattern().matcher(message.getRawUri()).matches()) {
                    foundRoute = route;
                    break;
                }
            }
        }

        return foundRoute;
    }

    /**
     * Method to register the routes, which are appointed by other Bundles
     *
     * @param routes registered objects
     */
    public void registerAll(List<RouteInfo> routes) {
        if (routes == null || routes.size() == 0) {
            return;
        }

        try {
            lock.lock();
            for (RouteInfo route : routes) {
                // Match type 1 goes to the pattern list; every other value is treated as a plain
                // route.
                if (route.getMatchType() == 1) { // 存在正则表达式
                    primaryRoutes.add(route);
                } else {
                    secondaryRoutes.add(route);
                }
            }

            // Sorted again after each batch so lookups follow RouteInfo's ordering. Duplicates are
            // not rejected here, unlike conditions.
            Collections.sort(primaryRoutes);
            Collections.sort(secondaryRoutes);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Method to register the route
     *
     * @param route registered objects
     */
    public void register(RouteInfo route) {
        registerAll(Collections.singletonList(route));
    }

    /**
     * Method to unregister the route
     *
     * @param route remove object
     * @return the unregister result, false occurs when the route isn't registered
     */
    public boolean unregister(RouteInfo route) {
        if (route == null) {
            return false;
        }

        try {
            lock.lock();
            if (route.getMatchType() == 1) { // 存在正则表达式
                // Removes the first element that RouteInfo.equals matches, and returns false if
                // there is none.
                return primaryRoutes.remove(route);
            } else {
                return secondaryRoutes.remove(route);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Method to unregister the routes
     *
     * @param routes removed objects
     */
    public void unregisterAll(List<RouteInfo> routes) {
        if (routes == null || routes.size() == 0) {
            return;
        }

        try {
            lock.lock();
            for (RouteInfo route : routes) {
                if (route.getMatchType() == 1) {
                    primaryRoutes.remove(route);
                } else {
                    secondaryRoutes.remove(route);
                }
            }

            Collections.sort(primaryRoutes);
            Collections.sort(secondaryRoutes);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The class is responsible to hold only one instance of {@link RouteCenter}.
     */
    private static class InnerHolder {
        private static final RouteCenter instance = new RouteCenter();
    }
}
