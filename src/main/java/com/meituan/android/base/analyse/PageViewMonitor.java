/*
 * Detects the app moving to foreground and background by counting started activities, and tells
 * registered listeners on a single low-priority background thread. The first start (count 0 to 1)
 * queues onPageShown, and the stop that brings the count back to 0 queues onPageHidden, both with
 * that activity. The one thread keeps these calls in order.
 */
package com.meituan.android.base.analyse;

import android.app.Activity;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.android.jarvis.JarvisThreadPriority;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

public class PageViewMonitor {
	
	private static volatile PageViewMonitor instance;
	
	private final Set<PageViewListener> listeners = new CopyOnWriteArraySet<PageViewListener>();
	
	private final ExecutorService executor = Jarvis.newSingleThreadExecutor("baseanalyse-PageViewMonitor", JarvisThreadPriority.PRIORITY_LOW);
	
	private int activityCount;
	
	private PageViewMonitor() {
		// empty
	}
	
	public static PageViewMonitor getInstance() {
		
		if (instance == null) {
			synchronized (PageViewMonitor.class) {
				if (instance == null) {
					instance = new PageViewMonitor();
				}
			}
		}
		return instance;
	}
	
	public void onActivityStarted(final Activity activity) {
		
		// E.g. A starts (0 to 1, shown), B starts (1 to 2, nothing), A stops (2 to 1, nothing), B
		// stops (1 to 0, hidden).
		if (activityCount == 0) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					for (PageViewListener l: listeners) {
						l.onPageShown(activity);
					}
				}
			});
		}
		activityCount++;
	}
	
	public void onActivityStopped(final Activity activity) {
		
		activityCount--;
		if (activityCount == 0) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					for (PageViewListener l: listeners) {
						l.onPageHidden(activity);
					}
				}
			});
		}
	}
	
	public void addListener(PageViewListener l) {
		
		listeners.add(l);
	}
	
	public void removeListener(PageViewListener l) {
		
		listeners.remove(l);
	}

}
