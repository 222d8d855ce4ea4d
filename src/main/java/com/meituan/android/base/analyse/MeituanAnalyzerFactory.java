/*
 * Keeps an analytics session id alive across foreground and background switches, and records
 * launch parameters from incoming intents. LaunchInterceptor restores the saved id, quit time and
 * launch parameters when it is constructed. As a PageViewListener it saves the quit time when the
 * app is hidden. When the app is shown, it starts a new session if an unprocessed intent carries
 * an lch parameter, or if the saved id is empty or timed out. The live id sits in the shared
 * AnalyseInfos and the launch parameters in BaseConfig.
 */
package com.meituan.android.base.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.base.SessionObserver;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.fingerprint.FingerprintManager;

import java.util.ArrayList;

public class MeituanAnalyzerFactory {
	
	final AnalyseInfos analyseInfos;
	final LaunchInterceptor launchInterceptor;

	public MeituanAnalyzerFactory(AnalyseInfos analyseInfos, LaunchInterceptor launchInterceptor) {
		
		this.analyseInfos = analyseInfos;
		this.launchInterceptor = launchInterceptor;
	}
	
	public static class LaunchInterceptor implements PageViewListener {

		@SuppressWarnings("unused")
		private final Context context;
		private final AnalyseInfos analyseInfos;
		private final CIPStorageCenter storage;
		private final FingerprintManager fingerprintManager;
		
		/**
		 * 1,800,000 ms, the longest gap between hide and show that still keeps a session.
		 */
		private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000; // 30min
		private static final String KEY_LAST_QUIT_TIME = "lastQuitTime";
		private static final String KEY_MSID = "msid";
		private static final String KEY_PUSH_ID = "pushid";
		private static final String KEY_LCH = "lch";
		
		private ArrayList<SessionObserver> observers = new ArrayList<SessionObserver>();
		
		private long lastQuitTime;
		
		public LaunchInterceptor(FingerprintManager fingerprintManager, Context context, AnalyseInfos analyseInfos) {
			
			this.fingerprintManager = fingerprintManager;
			this.storage = CIPStorageCenter.instance(context, "mtplatform_base", 2);
			
			this.analyseInfos = analyseInfos;
			this.context = context;
			// Restores the last saved launch parameters; with none saved, the line is group.
			BaseConfig.cityTag = this.storage.getString(KEY_PUSH_ID, "");
			BaseConfig.businessLine = this.storage.getString(KEY_LCH, "group");
			analyseInfos.sessionId = this.storage.getString(KEY_MSID, "");
			lastQuitTime = storage.getLong(KEY_LAST_QUIT_TIME, 0L);
		}
		
		private boolean handleLaunchIntent(Intent intent) {
			
			int flags = intent.getFlags();
			// Re-entry from recent apps replays the old intent, so it is not counted as a new
			// outside launch.
			if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
				return false;
			}
			try {
				// The mark is set further down, so one intent is counted once even if its page is
				// shown again.
				if (intent.getBooleanExtra("analysed", false)) {
					return false;
				}
			} catch (Exception e) {}
			
			Uri uri = intent.getData();
			if (uri != null && uri.getQueryParameter(KEY_LCH) != null) {
			    
				BaseConfig.businessLine = uri.getQueryParameter(KEY_LCH);
				// The push id is kept only for push launches, e.g. lch=push&pushid=7 keeps 7 while
				// lch=web clears it.
				if ("push".equals(BaseConfig.businessLine) && uri.getQueryParameter(KEY_PUSH_ID) != null)
				{
				    BaseConfig.cityTag = uri.getQueryParameter(KEY_PUSH_ID);
				}
				else
				{
				    BaseConfig.cityTag = "";
				}
				
				// store launch params
				storage.setString(KEY_LCH, BaseConfig.businessLine);
				storage.setString(KEY_PUSH_ID, BaseConfig.cityTag);
				
				try {
					intent.putExtra("analysed", true);
					return true;
				} catch (Exception e) {}
				
			}
			return false;
		}
		
		private boolean isSessionValid() {
			
			if (analyseInfos.sessionId == null || analyseInfos.sessionId.length() == 0) {
				return false;
			}
			
			// no recorded quit time keeps the current session
			if (lastQuitTime <= 0) {
				return true;
			}
			// E.g. hidden at 12:00: shown at 12:29 keeps the session, while shown at 12:31 starts
			// a new one.
			return System.currentTimeMillis() - lastQuitTime <= SESSION_TIMEOUT_MS;
		}
		
		private void notifyObservers() {
			
			synchronized (observers) {
				for (SessionObserver o: observers) {
					o.onSessionChanged();
				}
			}
		}
		
		private void startNewSession() {
			
			// The id is BaseConfig.deviceImei followed by the current millis, saved so it outlives
			// the process.
			analyseInfos.sessionId = BaseConfig.deviceImei + System.currentTimeMillis();
			storage.setString(KEY_MSID, analyseInfos.sessionId);
			notifyObservers();
		}

		@Override
		public void onPageHidden(Activity activity) {
			
			lastQuitTime = System.currentTimeMillis();
			storage.setLong(KEY_LAST_QUIT_TIME, lastQuitTime);
		}

		@Override
		public void onPageShown(Activity activity) {
			
			// Starts true so that a failure while reading the intent still opens a new session.
			boolean launchedByOuterApp = true;
			try {
				Intent intent = activity.getIntent();
				launchedByOuterApp = handleLaunchIntent(intent);
			} catch (Exception e) {}
			if (launchedByOuterApp || !isSessionValid()) {
				
				// A timeout without an outside launch also resets the launch parameters to their
				// defaults.
				if (!launchedByOuterApp) {
					BaseConfig.businessLine = "group";
					BaseConfig.cityTag = "";
					storage.setString(KEY_LCH, BaseConfig.businessLine);
					storage.setString(KEY_PUSH_ID, BaseConfig.cityTag);
				}
				startNewSession();
			}
		}
		
		public void addObserver(SessionObserver observer) {
			
			synchronized (observers) {
				// Duplicates are ignored, so each observer is called once per change.
				if (!observers.contains(observer)) {
					observers.add(observer);
				}
			}
		}
		
		public void removeObserver(SessionObserver observer) {
			
			if (observer != null) {
				synchronized (observers) {
					int idx = observers.indexOf(observer);
					if (idx != -1) {
						observers.remove(idx);
					}
				}
			}
		}

		public final String getSessionId() {
			
			return analyseInfos.sessionId;
		}
		
	}

}
