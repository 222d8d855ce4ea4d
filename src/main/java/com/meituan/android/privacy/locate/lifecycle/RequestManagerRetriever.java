/*
 * Creates location loader wrappers tied to an activity's, fragment's or the application's
 * lifecycle. It attaches a hidden, tagged lifecycle fragment to the relevant platform or androidx
 * FragmentManager. getLoaderForContext unwraps a Context to choose the activity path or the
 * application path. The fragment for a manager is looked up by tag first, then in a pending map
 * that covers the time before the asynchronous add transaction has run. A removal message posted
 * to the main-thread handler clears that pending entry once the queued commit has had its turn.
 * All public entry points end in createLoader, createSupportLoader or createApplicationLoader,
 * which build a new wrapper on each call.
 */
package com.meituan.android.privacy.locate.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates {@link MtLocationLoaderWrapper}s bound to the lifecycle of activities, fragments or the
 * application.
 */
public class RequestManagerRetriever implements Handler.Callback {
    private static final String TAG = "RMRetriever";

    /**
     * The same tag is used for both the platform and the androidx fragment, which is how an
     * already attached fragment is found again for a manager.
     */
    static final String FRAGMENT_TAG = "com.meituan.android.privacy.manager";

    private static final int MSG_REMOVE_FRAGMENT_MANAGER = 1;

    private static final int MSG_REMOVE_SUPPORT_FRAGMENT_MANAGER = 2;

    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    /**
     * Holds fragments whose add transaction has been committed but may not have run yet, so that
     * findFragmentByTag cannot see them. Each entry is removed by the matching handler message.
     */
    final Map<FragmentManager, RequestManagerFragment> fragmentsByManager = new HashMap<>();

    final Map<androidx.fragment.app.FragmentManager, SupportRequestManagerFragment>
            supportFragmentsByManager = new HashMap<>();

    private final Handler handler;

    RequestManagerRetriever() {
        // The handler runs on the main looper, so the removal messages are always processed on the
        // main thread, after work already queued there.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static RequestManagerRetriever getInstance() {
        return INSTANCE;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void assertNotDestroyed(Activity activity) {
        if (activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    MtLocationLoaderWrapper createLoader(Context context,
                                               FragmentManager fm,
                                               String tag,
                                               MasterLocator masterLocator) {
        RequestManagerFragment current = getRequestManagerFragment(fm);
        // Each call builds a fresh wrapper that shares the lifecycle of the one fragment kept for
        // this manager.
        MtLocationLoaderWrapper mtLoader = new MtLocationLoaderWrapper(tag, masterLocator, current.getLocateLifecycle());
        current.setLoaderWrapper(mtLoader);
        return mtLoader;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MtLocationLoaderWrapper getLoaderForActivity(Activity activity, String tag, MasterLocator masterLocator) {
        return createLoader(activity, activity.getFragmentManager(), tag, masterLocator);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public MtLocationLoaderWrapper getLoaderForFragment(Fragment fragment, String tag, MasterLocator masterLocator) {
        // The child fragment manager ties the loader to this fragment's own lifecycle rather than
        // to that of its hosting activity.
        FragmentManager fm = fragment.getChildFragmentManager();
        return createLoader(fragment.getActivity(), fm, tag, masterLocator);
    }

    /**
     * Unwraps the context down to a {@link FragmentActivity} or {@link Activity} and binds the loader to
     * it; application contexts and other contexts get a loader bound to the application lifecycle.
     */
    public MtLocationLoaderWrapper getLoaderForContext(Context context, String tag, MasterLocator masterLocator) {
        // A null context is rejected here. This also covers the case where unwrapping a
        // ContextWrapper yields a null base context.
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        } else if (!(context instanceof Application)) {
            // FragmentActivity is checked before Activity because it is a subclass of Activity;
            // otherwise androidx activities would take the platform fragment path.
            if (context instanceof FragmentActivity) {
                return getLoaderForSupportActivity((FragmentActivity) context, tag, masterLocator);
            } else if (context instanceof Activity) {
                return getLoaderForActivity((Activity) context, tag, masterLocator);
            } else if (context instanceof ContextWrapper) {
                // Recurses through wrapper layers. For example, a ContextThemeWrapper around a
                // FragmentActivity unwraps once and then takes the support activity path.
                return getLoaderForContext(((ContextWrapper) context).getBaseContext(), tag, masterLocator);
            }
        }

        // Reached for an Application and for any context that is neither an activity nor a
        // wrapper. Such loaders follow the application lifecycle instead of a screen.
        return createApplicationLoader(context, tag, masterLocator);
    }

    public MtLocationLoaderWrapper getLoaderForSupportFragment(androidx.fragment.app.Fragment fragment, String tag, MasterLocator masterLocator) {
        androidx.fragment.app.FragmentManager fm = fragment.getChildFragmentManager();
        return createSupportLoader(fragment.getActivity(), fm, tag, masterLocator);
    }

    public MtLocationLoaderWrapper getLoaderForSupportActivity(FragmentActivity activity, String tag, MasterLocator masterLocator) {
        return createSupportLoader(activity, activity.getSupportFragmentManager(), tag, masterLocator);
    }

    @Override
    public boolean handleMessage(Message message) {
        Object removed = null;
        Object key = null;
        boolean result = true;
        // Returns false for unknown message codes so that the Handler treats them as unhandled.
        // Both known codes carry the FragmentManager as message.obj.
        switch (message.what) {
            case MSG_REMOVE_FRAGMENT_MANAGER:
                key = (FragmentManager) message.obj;
                removed = fragmentsByManager.remove(key);
                break;
            case MSG_REMOVE_SUPPORT_FRAGMENT_MANAGER:
                key = (androidx.fragment.app.FragmentManager) message.obj;
                removed = supportFragmentsByManager.remove(key);
                break;
            default:
                result = false;
                break;
        }
        // A warning is logged only for a known code whose manager had no pending entry, and only
        // when WARN logging is enabled for the tag.
        if (result && removed == null && Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, "Failed to remove expected request manager fragment, manager: " + key);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    RequestManagerFragment getRequestManagerFragment(final FragmentManager fm) {
        // The tag lookup finds a fragment once its add transaction has executed, including one
        // restored by the fragment manager.
        RequestManagerFragment current = (RequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (current == null) {
            // The pending map prevents a second fragment from being created when several loaders
            // are requested before the first commit has executed.
            current = fragmentsByManager.get(fm);
            if (current == null) {
                current = new RequestManagerFragment();
                fragmentsByManager.put(fm, current);
                // commitAllowingStateLoss lets the add go ahead even after the activity's state
                // has been saved, at the cost of the fragment possibly being lost on restore.
                fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
                // This message is queued after the commit, so by the time the map entry is
                // dropped, the tag lookup can find the fragment.
                handler.obtainMessage(MSG_REMOVE_FRAGMENT_MANAGER, fm).sendToTarget();
            }
        }
        return current;
    }

    SupportRequestManagerFragment getSupportRequestManagerFragment(final androidx.fragment.app.FragmentManager fm) {
        // Same lookup and pending-map sequence as getRequestManagerFragment, applied to the
        // androidx FragmentManager and its own map and message code.
        SupportRequestManagerFragment current = (SupportRequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            current = supportFragmentsByManager.get(fm);
            if (current == null) {
                current = new SupportRequestManagerFragment();
                supportFragmentsByManager.put(fm, current);
                fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
                handler.obtainMessage(MSG_REMOVE_SUPPORT_FRAGMENT_MANAGER, fm).sendToTarget();
            }
        }
        return current;
    }

    MtLocationLoaderWrapper createSupportLoader(Context context, androidx.fragment.app.FragmentManager fm, String tag, MasterLocator masterLocator) {
        SupportRequestManagerFragment current = getSupportRequestManagerFragment(fm);
        MtLocationLoaderWrapper mtLoader = new MtLocationLoaderWrapper(tag, masterLocator, current.getLocateLifecycle());
        current.setLoaderWrapper(mtLoader);
        return mtLoader;
    }

    private MtLocationLoaderWrapper createApplicationLoader(Context context, String tag, MasterLocator masterLocator) {
        // Each application loader gets its own new ApplicationLifecycle; no fragment or pending
        // map entry is involved.
        return new MtLocationLoaderWrapper(tag, masterLocator, new ApplicationLifecycle());
    }

}
