/*
 * Gives the map React package its key and a location source. For each getLocationSource call the
 * provider returns a new MtLocationSource. On first activate that source builds a timer-strategy
 * loader from LocationService and registers one inner listener. The listener wraps each accepted
 * fix in an MRNMapLocation for the map's own listener. deactivate stops the loader and drops that
 * listener; a later activate restarts the same loader.
 */
package com.sankuai.saas.foundation.mrn.reactpackage;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider2;
import com.meituan.android.mrn.component.map.MRNMapReactPackage;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.model.MapLocation;
import com.sankuai.saas.foundation.location.LocationService;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.File;

public class MTMapMRNReactPackage extends MRNMapReactPackage {

  private static final String MAP_KEY = "YOUR_MAP_KEY";

  public MTMapMRNReactPackage() {
    super(new MRNMapExtraProvider2() {
      @Override
      public String getMapKey() {
        return MAP_KEY;
      }

      @Override
      public void updateCustomMapStyle(
          String bizTag, Context context, MTMap mtMap) {
        // ignore
      }

      @Override
      public File getCacheDir() {
        return null;
      }

      @Override
      public LocationSource getLocationSource(String bizTag) {
        return new MtLocationSource();
      }
    });
  }

  /**
   * Adapts an MtLocation to the map SDK's MapLocation; with a null source every getter returns
   * zero, so a missing fix reads as latitude 0, longitude 0.
   */
  static class MRNMapLocation implements MapLocation {
    private final MtLocation mtLocation;

    public MRNMapLocation(MtLocation mtLocation) {
      this.mtLocation = mtLocation;
    }

    @Override
    public float getAccuracy() {
      return this.mtLocation != null ? this.mtLocation.getAccuracy() : 0.0F;
    }

    @Override
    public double getAltitude() {
      return this.mtLocation != null ? this.mtLocation.getAltitude() : 0.0D;
    }

    @Override
    public float getBearing() {
      return this.mtLocation != null ? this.mtLocation.getBearing() : 0.0F;
    }

    @Override
    public double getLatitude() {
      return this.mtLocation != null ? this.mtLocation.getLatitude() : 0.0D;
    }

    @Override
    public double getLongitude() {
      return this.mtLocation != null ? this.mtLocation.getLongitude() : 0.0D;
    }

    @Override
    public float getSpeed() {
      return this.mtLocation != null ? this.mtLocation.getSpeed() : 0.0F;
    }
  }

  public static class MtLocationSource implements LocationSource {
    private Loader<MtLocation> mMTLoader;
    private OnUserLocationChangedListener mLocationChangedListener;
    /**
     * Lets repeated activate calls register the inner listener only once; volatile makes a write
     * from one thread visible to others.
     */
    private volatile boolean mIsRegisterListener = false;

    //单定位监听
    private final Loader.OnLoadCompleteListener<MtLocation> mInnerLocationChangedListener
        = new Loader.OnLoadCompleteListener<MtLocation>() {
      @Override
      public void onLoadComplete(
          @NonNull Loader<MtLocation> loader, @Nullable MtLocation data) {
        // The field is read once into a local so that a deactivate clearing it cannot cause a null
        // dereference between the check and the call.
        final OnUserLocationChangedListener
            l = mLocationChangedListener;
        if (l == null || data == null) {
          return;
        }
        // Fixes with a non-zero status code are dropped without telling the listener.
        if (data.getStatusCode() != 0) {
          return;
        }
        Bundle extras = data.getExtras();
        // 指南针做特殊处理
        if ("gears".equalsIgnoreCase(data.getProvider())
            && extras != null) {
          data.setBearing(extras.getFloat("heading"));
        }
        l.onUserLocationChanged(new MRNMapLocation(data));
      }
    };

    private void initMTLoader() {
      //定位参数设置
      LoadConfigImpl config = new LoadConfigImpl();
      //定位超时时间
      config.set("locationTimeout", String.valueOf(10000));
      //gps定位最小移动米数
      config.set("gpsMinDistance", String.valueOf(1));
      //定位最小时间间隔
      config.set("gpsMinTime", String.valueOf(1000));
      config.set("deliverInterval", String.valueOf(1000));
      config.set("isGearsResultNeedBearingForce", "TRUE");
      mMTLoader = BundlePlatform.getService(LocationService.class)
          .createLoader(
              LocationLoaderFactory.LoadStrategy.timer,
              config);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
      // Assumes the caller passes an OnUserLocationChangedListener, since any other type throws
      // here; each activate replaces the listener, so only the latest one receives fixes.
      mLocationChangedListener = (OnUserLocationChangedListener) onLocationChangedListener;
      if (mMTLoader == null) {
        initMTLoader();
      }
      if (!mIsRegisterListener) {
        try {
          mMTLoader.registerListener(0, mInnerLocationChangedListener);
        } catch (Exception e) {
        }
        // The flag is set even when registration threw, so registration is not tried again until
        // deactivate resets it.
        mIsRegisterListener = true;
      }
      // Runs on every activate, including after a deactivate, reusing the loader built the first
      // time.
      mMTLoader.startLoading();
    }

    @Override
    public void deactivate() {
      if (mMTLoader == null) {
        return;
      }
      mMTLoader.stopLoading();
      try {
        mMTLoader.unregisterListener(mInnerLocationChangedListener);
      } catch (Exception e) {
      }
      mIsRegisterListener = false;
      // With the listener cleared, any late onLoadComplete returns early.
      mLocationChangedListener = null;
    }
  }
}
