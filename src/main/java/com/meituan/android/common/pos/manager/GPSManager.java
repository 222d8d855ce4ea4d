/*
 * Feeds the positioning engine from three inputs: satellite status (a GnssStatus callback on API
 * 24+, a GpsStatus listener before that), raw NMEA sentences, and positions delivered by a
 * LocationLoaderProxy. The expected order is setNaviThread, then initGpsListeners to build the
 * status callback, then registerLocationLoader to attach the position listener, then
 * startGpsCollect and stopGpsCollect, which run their work on the navi thread. Satellite counts
 * from the status callback are kept in fields and sent with the next GPS position. The position
 * listener turns each fix into a setPosData call, with -1 in the slots that have no data.
 */
package com.meituan.android.common.pos.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.pos.EngineInstance;
import com.meituan.android.common.pos.utils.LocateNaviThread;
import com.meituan.android.common.pos.utils.LocatePosEngineUtil;
import com.meituan.android.common.pos.utils.MTLocationPara;
import com.meituan.android.common.pos.utils.PerformIndex;
import com.meituan.android.common.pos.utils.RaptorUtil;
import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LocationLoaderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.MtLocationManagerProxy;
import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.LogS3;
import com.meituan.uuid.GetUUID;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class GPSManager {
    private static final String TAG = "GPSManager";

    /**
     * SOURCE_FUSED has the same value as SOURCE_GPS; both are passed in the source slot of
     * setPosData.
     */
    public static final int SOURCE_FUSED = 1;
    public static final int SOURCE_PASSIVE = 2;
    private static final int SOURCE_UNKNOWN = 0;
    private static final int SOURCE_GPS = 1;
    private static final int SOURCE_NETWORK = 3;
    /**
     * The seven UNSET values are all -1 and fill setPosData slots for which a position gives no
     * value.
     */
    private static final int UNSET_VALUE_1 = -1;
    private static final int UNSET_VALUE_2 = -1;
    private static final int UNSET_VALUE_3 = -1;
    private static final int UNSET_VALUE_4 = -1;
    private static final int UNSET_VALUE_5 = -1;
    private static final int UNSET_VALUE_6 = -1;
    private static final int UNSET_VALUE_7 = -1;

    private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    private final String placeholder = "";
    private final Context context;
    private final MtLocationManagerProxy mtLocationManager;
    private final LocationManager systemLocationManager;
    /**
     * Read once in the constructor from the continuous-permission check; when false,
     * startGpsCollect neither loads nor registers anything.
     */
    private boolean enabled = false;
    /**
     * Written only by the GnssStatus callback and sent as the satellite count with GPS positions
     * on API 26+.
     */
    private int fixedSatelliteCount = 0;
    /**
     * Total satellites in view; written only by the GnssStatus callback and used for GPS positions
     * below API 26.
     */
    private int satelliteCount = 0;
    /**
     * Set on each accepted position, to SOURCE_GPS for satellite providers and to SOURCE_PASSIVE
     * for others.
     */
    private int locationSource = 0;
    /**
     * Last position whose provider was neither "mars" nor "gps".
     */
    private MtLocation lastLocation = null;
    /**
     * Must be set through setNaviThread before startGpsCollect or stopGpsCollect, which post to
     * it.
     */
    private LocateNaviThread naviThread = null;
    /**
     * Counts accepted, non-zero positions since the last stop.
     */
    private int posCount = 0;

    /**
     * Returns the count and resets it, for example "posCount:42", after which the count is 0.
     */
    private String takePosCountLog() {
        String ret = "posCount:" + posCount;
        posCount = 0;
        return ret;
    }

    /**
     * The legacy NMEA listener for API levels below 24. It is registered by reflection on the
     * system LocationManager and cleared after removal, so the next start creates a new one.
     */
    GpsStatus.NmeaListener nmeaListener;
    /**
     * The API 24+ NMEA listener on the proxy manager. It is null whenever none is registered,
     * which lets startGpsCollect create it only once.
     */
    private OnNmeaMessageListener nmeaMessageListener;
    /**
     * Reads the permission once and gets both the proxy location manager and the system
     * LocationManager; the system manager is used only for the legacy NMEA path.
     */
    public GPSManager(Context context) {
        this.context = context;
        enabled = LocatePosEngineUtil.hasContinuousPermission(context);
        mtLocationManager = AppProxy.createLocationManager(context, TokenHolder.getNaviBizToken());
        systemLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private GnssStatus.Callback gnssCallback;
    private GpsStatus.Listener gpsStatusListener;

    /**
     * Only builds the status callback that fits the API level; startGpsCollect registers it.
     * Without a proxy manager it returns early and leaves both callbacks null.
     */
    @SuppressLint("MissingPermission")
    public void initGpsListeners() {
        if (mtLocationManager == null) {
            return;
        }

        LoganProxy.w( "Shadow-MtNavi-GPSManager Gpsmanager::initGPSdata ", 3);

        //gnss status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //gps状态监听
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    LogS3.debug("onSatellite_type");
                    super.onSatelliteStatusChanged(status);

                    // total ends equal to getSatelliteCount, and count is the number of satellites
                    // used in the fix.
                    int total = 0;
                    int count = 0;
                    int satelliteCount = status.getSatelliteCount();
                    for (int i = 0; i < satelliteCount; i++) {
                        total++;
                        if (status.usedInFix(i)) {
                            count++;
                        }
                    }

                    int satellietCount = status.getSatelliteCount();
                    // Arrays are sized exactly to the satellites reported, unlike the legacy path.
                    float[] azimuthsDegress = new float[satellietCount];
                    float[] carrierFrequenciesHz = new float[satellietCount];
                    float[] cn0DbHz = new float[satellietCount];
                    int[] constellationType = new int[satellietCount];
                    float[] elevationDegrees = new float[satellietCount];
                    int[] svid = new int[satellietCount];
                    boolean[] usedInFix = new boolean[satellietCount];
                    for (int i = 0; i < satellietCount; i++) {
                        azimuthsDegress[i] = status.getAzimuthDegrees(i);
                        // getCarrierFrequencyHz exists only from API 26, so older devices send 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            carrierFrequenciesHz[i] = status.getCarrierFrequencyHz(i);
                        } else {
                            carrierFrequenciesHz[i] = 0;
                        }
                        cn0DbHz[i] = status.getCn0DbHz(i);
                        constellationType[i] = status.getConstellationType(i);
                        elevationDegrees[i] = status.getElevationDegrees(i);
                        svid[i] = status.getSvid(i);
                        usedInFix[i] = status.usedInFix(i);
                    }

                    // Sends wall-clock and elapsed-realtime stamps, both in milliseconds.
                    EngineInstance.getInstance().setGpgsvData(satellietCount, azimuthsDegress, carrierFrequenciesHz,
                            cn0DbHz, constellationType, elevationDegrees, svid, usedInFix, System.currentTimeMillis(), SystemClock.elapsedRealtime());

                    // Kept for the next GPS position sent by the loader listener.
                    fixedSatelliteCount = count;
                    GPSManager.this.satelliteCount = total;
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                }

                @Override
                public void onStarted() {
                    super.onStarted();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                }
            };

        } else {
            //gpsStatusListener
            gpsStatusListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    LogS3.debug("onSatellite_type");
                    // Other events such as first fix, start and stop are ignored.
                    if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {

                        GpsStatus status = null;
                        try {
                            // A failing or null status skips this update without sending anything
                            // to the engine.
                            status = mtLocationManager.getGpsStatus(null);
                        } catch (Throwable e) {
                            return;
                        }
                        if (status == null) {
                            return;
                        }

                        int maxSatellites = status.getMaxSatellites();
                        Iterator<GpsSatellite> it = status.getSatellites().iterator();

                        // The arrays are sized by getMaxSatellites, and count is passed to the
                        // engine, not the full length. Slots past the last satellite stay 0 or false.
                        // For example, a max of 255 with 10 seen leaves 245 empty entries.
                        float[] azimuthsDegress = new float[maxSatellites];
                        float[] carrierFrequenciesHz = new float[maxSatellites];
                        float[] cn0DbHz = new float[maxSatellites];
                        int[] constellationType = new int[maxSatellites];
                        float[] elevationDegrees = new float[maxSatellites];
                        int[] svid = new int[maxSatellites];
                        boolean[] usedInFix = new boolean[maxSatellites];

                        int count = 0;

                        while (true) {
                            try {
                                // Stops when the iterator is exhausted or the arrays are full; a
                                // throw also ends the loop but keeps the satellites already
                                // copied.
                                if (!(it.hasNext() && count < maxSatellites)) break;
                                GpsSatellite s = it.next();
                                // The legacy API gives SNR and PRN, stored in the C/N0 and svid
                                // slots; carrier frequency and constellation stay 0 because the
                                // old API does not report them.
                                cn0DbHz[count] = s.getSnr();
                                azimuthsDegress[count] = s.getAzimuth();
                                usedInFix[count] = s.usedInFix();
                                svid[count] = s.getPrn();
                                elevationDegrees[count] = s.getElevation();
                                carrierFrequenciesHz[count] = 0;
                                constellationType[count] = 0;
                                count++;
                            } catch (Throwable e) {
                                break;
                            }
                        }

                        EngineInstance.getInstance().setGpgsvData(count, azimuthsDegress, carrierFrequenciesHz,
                                cn0DbHz, constellationType, elevationDegrees, svid, usedInFix, System.currentTimeMillis(), SystemClock.elapsedRealtime());
                    }
                }
            };
        }
    }

    /**
     * Does nothing but report a log with code 301 if the engine is unavailable or the loader is
     * null, so it must be called after the engine is initialised.
     */
    public void registerLocationLoader(final LocationLoaderProxy locationLoader) {
        if (!EngineInstance.getInstance().isEngineAvailable()) {
            BabelUtil.reportLog(301, "initLocateData", "mNaviEngine is null");
            return;
        }
        if (locationLoader == null) {
            BabelUtil.reportLog(301, "logic", "initLocateData locationLoader is null ");
            return;
        }
        locationLoader.registerListener(0, new LocationLoaderProxy.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(@Nullable MtLocation location) {
                // Stored under "record_location" on every callback, including null and zero fixes.
                MTLocationPara.putLocation("record_location", location);

                boolean isMock = location != null && location.isFromMockProvider();

                // A point is dropped only if both coordinates are exactly 0; for example (0, 12.5)
                // is accepted.
                if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                    posCount++;

                    Bundle bundle = location.getExtras();
                    int indoorType = UNSET_VALUE_3;
                    boolean ignore = false;
                    try {
                        if (bundle != null) {
                            // The defaults are no filtering and indoor type -1; if reading the
                            // extras throws, it is reported and those defaults are used.
                            ignore = bundle.getBoolean("is_filter", false);
                            indoorType = bundle.getInt("indoortype", -1);
                        }
                    } catch (Exception ex) {
                        BabelUtil.reportLog(301, "indoor exception", ex.getLocalizedMessage());
                    }

                    // Providers "mars" and "gps" are treated as satellite fixes; every other
                    // provider takes the passive branch.
                    if ("mars".equals(location.getProvider()) || "gps".equals(location.getProvider())) {
                        PerformIndex.getInstance().markGotLocate();
                        BaseConfig config = BaseConfig.getInstance();
                        // GPS fixes go to the engine only when track or navi is enabled; otherwise
                        // the point is only reported as filtered.
                        if (config.isTrackEnabled() || config.isNaviEnabled()) {
                            Bundle bundle1 = location.getExtras();
                            int gpsQuality = 0;
                            if (bundle1 != null) {
                                // Bundle.getInt gives 0 when "gpsQuality" is absent.
                                gpsQuality = bundle1.getInt("gpsQuality");
                            }

                            locationSource = SOURCE_GPS;
                            // Speed, bearing and vertical accuracy getters exist from API 26;
                            // older devices send -1 for them and the total satellite count instead
                            // of the used-in-fix count.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Speed goes from m/s to km/h, for example 10 m/s becomes 36.
                                EngineInstance.getInstance().setPosData(locationSource, true, location.getLatitude(), location.getLongitude(), (float) (location.getSpeed() * 3.6),
                                        (float) location.getBearing(), location.getAltitude(), fixedSatelliteCount, location.getTime(), location.getAccuracy(),
                                        location.getSpeedAccuracyMetersPerSecond(), location.getBearingAccuracyDegrees(), location.getVerticalAccuracyMeters(), SOURCE_GPS,
                                        System.currentTimeMillis(), 0, gpsQuality, isMock, ignore, indoorType);
                            } else {
                                EngineInstance.getInstance().setPosData(locationSource, true, location.getLatitude(), location.getLongitude(), (float) (location.getSpeed() * 3.6),
                                        (float) location.getBearing(), location.getAltitude(), satelliteCount, location.getTime(), location.getAccuracy(),
                                        UNSET_VALUE_5, UNSET_VALUE_6, UNSET_VALUE_7, SOURCE_GPS,
                                        System.currentTimeMillis(), 0, gpsQuality, isMock, ignore, indoorType);
                            }
                        } else {
                            // neither track nor navi is enabled: only report the filtered point
                            String metricTag = GetUUID.getInstance().getSyncUUID(context, null);
                            RaptorUtil.getInstance().reportFilterGpsPoint(config.isTrackEnabled(), config.isNaviEnabled(), metricTag);
                        }
                    } else {
                        locationSource = SOURCE_PASSIVE;
                        lastLocation = location;
                        PerformIndex.getInstance().markGotLocate();

                        // Non-satellite fixes send -1 for bearing, altitude and satellites,
                        // SOURCE_FUSED in the source slot and 0 for gpsQuality.
                        EngineInstance.getInstance().setPosData(locationSource, true, location.getLatitude(), location.getLongitude(), (float) (location.getSpeed() * 3.6),
                                UNSET_VALUE_1, UNSET_VALUE_2, UNSET_VALUE_3, location.getTime(), location.getAccuracy(),
                                UNSET_VALUE_4, UNSET_VALUE_5, UNSET_VALUE_6, SOURCE_FUSED,
                                System.currentTimeMillis(), 0, 0, isMock, ignore, indoorType);
                    }
                }
            }
        });
    }

    /**
     * Posts all work to the navi thread. The first block returns from the whole task when
     * permission is missing or there is no proxy manager, so no listener is registered either.
     * Otherwise it starts the loader, then registers the status callback and an NMEA listener for
     * the API level.
     */
    @SuppressLint("MissingPermission")
    public synchronized void startGpsCollect(final LocationLoaderProxy loader) {

        naviThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!enabled || mtLocationManager == null) {
                        return;
                    }

                    if (loader == null) {
                        BabelUtil.reportLog(301, "logic", " startGPScollect mLoader is null ");
                        return;
                    } else {
                        if (enabled) {
                            loader.startLoading();
                        }
                    }
                } catch (Exception ex) {
                    BabelUtil.reportLog(301, "logic", "Gpsmanager::startGPScollect::run ex" + ex.getLocalizedMessage());
                }
                try {
                    // Registers the callback built by initGpsListeners, so that method must run
                    // first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mtLocationManager.registerGnssStatusCallback(gnssCallback);
                    } else {
                        mtLocationManager.addGpsStatusListener(gpsStatusListener);
                    }
                    // api 级别过滤
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nmeaMessageListener == null) {
                        nmeaMessageListener = new OnNmeaMessageListener() {
                            @Override
                            public void onNmeaMessage(String s, long l) {

                                LogS3.debug("Nmea_type");
                                // drop the last character of the sentence
                                s = s.substring(0, s.length() - 1);
                                // Unlike the satellite data, the time stamp here is elapsed
                                // realtime in nanoseconds.
                                EngineInstance.getInstance().setNmeaData(s, System.currentTimeMillis(), SystemClock.elapsedRealtimeNanos());
                            }
                        };
                        mtLocationManager.addNmeaListener(nmeaMessageListener);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // The legacy listener needs the system LocationManager and is created only
                        // when none is held.
                        if (nmeaListener == null && systemLocationManager != null) {
                            nmeaListener = new GpsStatus.NmeaListener() {
                                @Override
                                @SuppressLint("NewApi")
                                public void onNmeaReceived(long l, String s) {
                                    LogS3.debug("Nmea_type");
                                    // drop the last character of the sentence
                                    s = s.substring(0, s.length() - 1);
                                    EngineInstance.getInstance().setNmeaData(s, System.currentTimeMillis(), SystemClock.elapsedRealtimeNanos());
                                }
                            };

                            // the legacy listener is registered by reflection
                            try {
                                // Reflection looks up addNmeaListener(GpsStatus.NmeaListener) at
                                // run time; any failure is ignored without a report.
                                Method method = LocationManager.class.getMethod("addNmeaListener", GpsStatus.NmeaListener.class);
                                method.invoke(systemLocationManager, nmeaListener);

                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (SecurityException se) {
                    // Permission errors and other exceptions in registration are reported with
                    // different tags.
                    BabelUtil.reportLog(301, "onLooperPrepared-sec", se.getLocalizedMessage());
                } catch (Exception ex) {
                    BabelUtil.reportLog(301, "onLooperPrepared-exc", ex.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Runs on the navi thread: logs and resets the position count, then, if a loader is given,
     * stops it and unregisters the status and NMEA listeners for the API level. With a null loader
     * only the log and report happen, and the listeners stay registered.
     */
    public synchronized void stopGpsCollect(final LocationLoaderProxy loader) {
        naviThread.post(new Runnable() {
            @Override
            public void run() {
                LoganProxy.w( "Shadow-MtNavi-GPSManager Gpsmanager::stopgps " + takePosCountLog(), 3);
                if (loader == null) {
                    BabelUtil.reportLog(301, "logic", "mLoader is null ");
                } else {
                    loader.stopLoading();

                    // Removes whichever status listener startGpsCollect registered for this API
                    // level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mtLocationManager != null) {
                        mtLocationManager.unregisterGnssStatusCallback(gnssCallback);
                    } else if (mtLocationManager != null) {
                        mtLocationManager.removeGpsStatusListener(gpsStatusListener);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // api 级别过滤
                        if (nmeaMessageListener != null && mtLocationManager != null) {
                            mtLocationManager.removeNmeaListener(nmeaMessageListener);
                            // Cleared so the next startGpsCollect creates and registers a new
                            // listener.
                            nmeaMessageListener = null;
                        }
                    } else {
                        if (nmeaListener != null && systemLocationManager != null) {
                            try {
                                Method method = LocationManager.class.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class);
                                method.invoke(systemLocationManager, nmeaListener);
                                // Cleared only after a successful reflective removal; a failure
                                // keeps the reference, so the next start does not add another.
                                nmeaListener = null;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Must be called before startGpsCollect or stopGpsCollect.
     */
    public void setNaviThread(LocateNaviThread thread) {
        this.naviThread = thread;
    }
}
