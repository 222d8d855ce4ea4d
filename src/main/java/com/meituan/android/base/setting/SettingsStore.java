/*
 * Reads and writes user settings in one CIPStorage store, all under the settings space. These
 * cover the daily recommendation reminder and its time, discover recommendations, event
 * notifications, no-picture mode, auto download and a coupon expiry time. Each getter reads
 * storage on every call with a fixed default, so defaults hold until a setter writes.
 * getSettingsBundle snapshots seven values into a Bundle, and getChangedSettings compares such a
 * snapshot with current values, returning only the keys that differ. One instance is made lazily
 * from the application context.
 */
package com.meituan.android.base.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.sankuai.common.utils.NetWorkUtils;

@SuppressLint({ "CommitPrefEdits" })
public final class SettingsStore {

	// The application context, used only by canLoadImages for the Wi-Fi check.
	private Context context;
    private CIPStorageSPAdapter storage;
    
    private static final String SETTINGS_STORE_NAME = "mtplatform_settings";
    private static final String SETTINGS_SPACE = "settings";
	// Most keys carry this prefix; the event notification key does not, so its stored name has no
	// prefix.
	private static final String KEY_PREFIX = "settings_";
    
	// The public keys also name the entries of the Bundles built below.
	public static final String KEY_IS_DAILY_RECOMMEND_ENABLE = KEY_PREFIX + "is_daily_recommend_enable";
	public static final String KEY_IS_DISCOVER_RECOMMEND_ENABLE = KEY_PREFIX + "is_discover_recommend_enable";
	public static final String KEY_IS_DAILY_RECOMMEND_TIME_SET = KEY_PREFIX + "is_daily_recommend_time_set";
	public static final String KEY_IS_DAILY_RECOMMEND_TIME_MANUAL_SET = KEY_PREFIX + "is_daily_recommend_time_manual_set";
	public static final String KEY_DAILY_RECOMMEND_HOUR = KEY_PREFIX + "daily_recommend_hour";
	public static final String KEY_DAILY_RECOMMEND_MINUTE = KEY_PREFIX + "daily_recommend_minute";
    
    private static final String KEY_IS_COUPON_EXPIRED_TIME_SET = KEY_PREFIX + "is_coupon_expired_time_set";
    private static final String KEY_COUPON_EXPIRED_HOUR = KEY_PREFIX + "coupon_expired_hour";
    private static final String KEY_COUPON_EXPIRED_MINUTE = KEY_PREFIX + "coupon_expired_minute";
    private static final String KEY_NO_PIC_MODE = KEY_PREFIX + "no_pic_mode";
    private static final String KEY_AUTO_DOWNLOAD_MODE = KEY_PREFIX + "auto_download_mode";
    private static final String KEY_COUPON_FETCH_TIME = KEY_PREFIX + "coupon_fetch_time";
    public static final String KEY_IS_EVENT_NOTIFICATION_ENABLE = "is_event_notification_enable";

    // Created by the first getInstance call and reused after that.
    private static SettingsStore instance;
    
    private SettingsStore(Context context) {
    	
    	this.context = context.getApplicationContext();
        // Every read and write below goes through this adapter with the settings space.
        storage = CIPStorageSPAdapter.wrap(CIPStorageCenter.instance(this.context, SETTINGS_STORE_NAME)); 
    }
    
    public static SettingsStore getInstance(Context context) {
        
        if (instance == null) {
            // Only the first call's context is used; later arguments are ignored.
            instance = new SettingsStore(context);
        }
        return instance;
    }
    
    public long getDailyRecommendTimeMillis() {
		// Minutes since midnight times 60,000: the default 10:30 gives 630 × 60,000 = 37,800,000
		// ms. The product is an int, widened on return; 23:59 gives 86,340,000, well within int.
		return  (getDailyRecommendHour() * 60 +  getDailyRecommendMinute()) * 60 * 1000;
	}
    
    public String getDailyRecommendTimeSpaced() {
    	// Pads single digits with a zero around a spaced colon, e.g. 9 and 5 give 09 : 05.
    	int hour = getDailyRecommendHour();
    	int minute = getDailyRecommendMinute();
    	StringBuilder str = new StringBuilder()
    			.append(hour > 9 ? hour : "0" + hour).append(" : ")
    			.append(minute > 9 ? minute : "0" + minute);
    	return str.toString();
    }
    
    // oldSettings must be non-null. Keys missing from it read as false or 0, so a true or nonzero
    // current value counts as changed. E.g. old hour 10 and current hour 11 give a Bundle holding
    // only hour 11. No-picture mode is not compared.
    public Bundle getChangedSettings(Bundle oldSettings) {
    	
    	Bundle newSettings = new Bundle();
    	// 每日推荐是否收取提醒以及发送时间
        boolean isDailyReceReceiveNotification = isDailyRecommendEnable();
    	if (oldSettings.getBoolean(KEY_IS_DAILY_RECOMMEND_ENABLE ) != isDailyReceReceiveNotification) {
    		newSettings.putBoolean(KEY_IS_DAILY_RECOMMEND_ENABLE, isDailyReceReceiveNotification);
    	}
    	boolean  isDailyRecommendTimeSetManual = isDailyRecommendTimeManualSet();
		if (oldSettings.getBoolean(KEY_IS_DAILY_RECOMMEND_TIME_MANUAL_SET) != isDailyRecommendTimeSetManual) {
    		newSettings.putBoolean(KEY_IS_DAILY_RECOMMEND_TIME_MANUAL_SET, isDailyRecommendTimeSetManual);
    	}
		int dailyRecommendHour = getDailyRecommendHour();
		// Hour and minute are compared separately, so a change to either one shows up alone.
		if (oldSettings.getInt(KEY_DAILY_RECOMMEND_HOUR) != dailyRecommendHour) {
			newSettings.putInt(KEY_DAILY_RECOMMEND_HOUR, dailyRecommendHour);
		}
		int dailyRecommendMinute = getDailyRecommendMinute();
		if (oldSettings.getInt(KEY_DAILY_RECOMMEND_MINUTE) != dailyRecommendMinute) {
			newSettings.putInt(KEY_DAILY_RECOMMEND_MINUTE, dailyRecommendMinute);
		}
		
		boolean isEventNotificationEnable = isEventNotificationEnable();
		if (oldSettings.getBoolean(KEY_IS_EVENT_NOTIFICATION_ENABLE) != isEventNotificationEnable) {
			newSettings.putBoolean(KEY_IS_EVENT_NOTIFICATION_ENABLE, isEventNotificationEnable);
		}
		
		
		boolean isDiscoverRecommendEnable = isDiscoverRecommendEnable();
		if (oldSettings.getBoolean(KEY_IS_DISCOVER_RECOMMEND_ENABLE) != isDiscoverRecommendEnable) {
			newSettings.putBoolean(KEY_IS_DISCOVER_RECOMMEND_ENABLE, isDiscoverRecommendEnable);
		}
    
    	return newSettings;
    }
    
    public String getDailyRecommendTimeText() {
    	// Same padding without spaces, e.g. the defaults give 10:30.
    	int hour = getDailyRecommendHour();
    	int minute = getDailyRecommendMinute();
    	StringBuilder str = new StringBuilder()
    			.append(hour > 9 ? hour : "0" + hour).append(":")
    			.append(minute > 9 ? minute : "0" + minute);
    	return str.toString();
    }


    // Builds the full snapshot that getChangedSettings later compares against.
    public Bundle getSettingsBundle() {
    	
    	Bundle bundle = new Bundle();
    	bundle.putBoolean(KEY_IS_DAILY_RECOMMEND_ENABLE, isDailyRecommendEnable());
    	bundle.putBoolean(KEY_IS_DAILY_RECOMMEND_TIME_MANUAL_SET, isDailyRecommendTimeManualSet());
    	bundle.putInt(KEY_DAILY_RECOMMEND_HOUR, getDailyRecommendHour());
    	bundle.putInt(KEY_DAILY_RECOMMEND_MINUTE, getDailyRecommendMinute());
    	bundle.putBoolean(KEY_IS_EVENT_NOTIFICATION_ENABLE, isEventNotificationEnable());
    	bundle.putBoolean(KEY_NO_PIC_MODE, isNoPicMode());
    	bundle.putBoolean(KEY_IS_DISCOVER_RECOMMEND_ENABLE, isDiscoverRecommendEnable());
    	
    	return bundle;
    }

    // Each setter writes straight to storage under the settings space; nothing is cached here.
    public void setDailyRecommendTimeManualSet(boolean value) {
        
    	storage.setBoolean(KEY_IS_DAILY_RECOMMEND_TIME_MANUAL_SET, value, SETTINGS_SPACE);
    }

    public void setDailyRecommendTimeSet(boolean value) {
        
    	storage.setBoolean(KEY_IS_DAILY_RECOMMEND_TIME_SET, value, SETTINGS_SPACE);
    }
    
    public void setDiscoverRecommendEnable(boolean value){
    	
    	storage.setBoolean(KEY_IS_DISCOVER_RECOMMEND_ENABLE, value, SETTINGS_SPACE);
    	
    }
    
    public void setEventNotificationEnable(boolean value) {
        
    	storage.setBoolean(KEY_IS_EVENT_NOTIFICATION_ENABLE, value, SETTINGS_SPACE);
    }
    
    public void setNoPicMode(boolean value){
    	
    	storage.setBoolean(KEY_NO_PIC_MODE, value,SETTINGS_SPACE);
    }
    
    public boolean isAutoDownloadMode(){
    	// Auto download is on until set otherwise.
    	return storage.getBoolean(KEY_AUTO_DOWNLOAD_MODE, true, SETTINGS_SPACE);
    }
    
    public int getCouponExpiredHour() {
    	
    	// The coupon expiry time defaults to 11:00.
    	return storage.getInteger(KEY_COUPON_EXPIRED_HOUR, 11, SETTINGS_SPACE);
    }
    
    public int getCouponExpiredMinute() {
    	return storage.getInteger(KEY_COUPON_EXPIRED_MINUTE, 0, SETTINGS_SPACE);
    }
    
    public int getDailyRecommendHour() {
    	
    	// Together with the minute below, the default reminder time is 10:30.
    	return storage.getInteger(KEY_DAILY_RECOMMEND_HOUR, 10, SETTINGS_SPACE);
    }
    
    public int getDailyRecommendMinute() {
    	
    	return storage.getInteger(KEY_DAILY_RECOMMEND_MINUTE, 30, SETTINGS_SPACE);
    }
    
    public boolean isNoPicMode() {
    	
    	return storage.getBoolean(KEY_NO_PIC_MODE, false, SETTINGS_SPACE);
    }
    
    public boolean isCouponExpiredTimeSet() {
    	return storage.getBoolean(KEY_IS_COUPON_EXPIRED_TIME_SET, false, SETTINGS_SPACE);
    }
    
    public boolean isDailyRecommendEnable() {
    	
    	// Daily and discover recommendations and event notifications all default to on.
    	return storage.getBoolean(KEY_IS_DAILY_RECOMMEND_ENABLE, true, SETTINGS_SPACE);
    }

    public boolean isDailyRecommendTimeManualSet() {
    	
    	// The manual-set and time-set flags and no-picture mode all default to off.
    	return storage.getBoolean(KEY_IS_DAILY_RECOMMEND_TIME_MANUAL_SET, false, SETTINGS_SPACE);
    }
    
    public boolean isDailyRecommendTimeSet() {
    	
    	return storage.getBoolean(KEY_IS_DAILY_RECOMMEND_TIME_SET, false, SETTINGS_SPACE);
    }
    
    public boolean isDiscoverRecommendEnable(){
    	
    	return storage.getBoolean(KEY_IS_DISCOVER_RECOMMEND_ENABLE, true, SETTINGS_SPACE);
    }

    // True whenever no-pic mode is off; otherwise only on Wi-Fi.
    public boolean canLoadImages() {
    	
    	// Because || short-circuits, the Wi-Fi state is checked only in no-pic mode.
    	return !isNoPicMode() || NetWorkUtils.isWifiConnected(context);
    }
    
    public boolean isEventNotificationEnable() {
        
    	return storage.getBoolean(KEY_IS_EVENT_NOTIFICATION_ENABLE, true, SETTINGS_SPACE);
    }

    public void setAutoDownloadMode(boolean isAuto) {
    	
    	storage.setBoolean(KEY_AUTO_DOWNLOAD_MODE,isAuto, SETTINGS_SPACE);
    }
    
    public void setCouponExpiredHour(int value) {
    	
    	// Read back by getCouponExpiredHour, whose default of 11 applies only before the first
    	// write.
    	storage.setInteger(KEY_COUPON_EXPIRED_HOUR, value, SETTINGS_SPACE);
    }
    
    public void setCouponExpiredMinute(int value) {
    	
    	storage.setInteger(KEY_COUPON_EXPIRED_MINUTE, value, SETTINGS_SPACE);
    }
    
    // This is the only way shown to set this flag, and nothing in this class clears it.
    public void markCouponExpiredTimeSet() {
    	
    	storage.setBoolean(KEY_IS_COUPON_EXPIRED_TIME_SET, true, SETTINGS_SPACE);
    }
    
    public void setDailyRecommendEnable(boolean isEnable) {
    	
    	storage.setBoolean(KEY_IS_DAILY_RECOMMEND_ENABLE, isEnable, SETTINGS_SPACE);
    }
    
    // The hour is stored as given; the formatters above pad only values under 10.
    public void setDailyRecommendHour(int hour) {
    	
    	storage.setInteger(KEY_DAILY_RECOMMEND_HOUR, hour, SETTINGS_SPACE);
    }
    
    public void setDailyRecommendMinute(int minute) {
    	
    	storage.setInteger(KEY_DAILY_RECOMMEND_MINUTE, minute, SETTINGS_SPACE);
    }
  
}
