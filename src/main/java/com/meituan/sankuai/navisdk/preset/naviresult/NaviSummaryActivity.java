/*
 * Hosts a NaviSummaryFragment over a MapView and exposes that map to other components through
 * IMapProvider. onCreate inflates the layout, creates the map and turns off its gestures and
 * controls. It then takes the NaviResultData that PageTransferHelper returns for the "result_data"
 * intent extra, and finishes the activity if there is none. Each lifecycle callback is forwarded
 * to the MapView.
 */
package com.meituan.sankuai.navisdk.preset.naviresult;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.sankuai.map.unity.lib.modules.travelmodel.bizcommon.IMapProvider;
import com.meituan.sankuai.navisdk.preset.R;
import com.meituan.sankuai.navisdk.tbt.model.NaviResultData;
import com.meituan.sankuai.navisdk.utils.PageTransferHelper;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;

/**
 * 导航结果概要页面
 */

public class NaviSummaryActivity extends FragmentActivity implements IMapProvider {

    private MapView mapView;

    private void configureMapUi() {
        mapView.getMap().getUiSettings().setCompassEnabled(false);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mapView.getMap().getUiSettings().setCompassEnabled(false);
        mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
        mapView.getMap().getUiSettings().setDoubleTapEnabled(false);
    }

    /**
     * Returns null before onCreate has found the map view.
     */
    public MTMap getMTMap() {
        if (mapView == null) {
            return null;
        }
        return mapView.getMap();
    }

    // #region ComponentActivity
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mtnv_activity_navi_summary);

        mapView = findViewById(R.id.mtnv_summary_map_view);
        // Runs before configureMapUi so the map is created before its UI settings are changed.
        mapView.onCreate(savedInstanceState);
        configureMapUi();

        Intent intent = getIntent();
        NaviResultData resultData = intent != null
                ? TypeUtil.castOrNull(PageTransferHelper.takeObject(intent.getStringExtra("result_data")),
                        NaviResultData.class)
                : null;
        // A missing intent, a missing object, or one that is not a NaviResultData all end here;
        // the isFinishing check avoids calling finish a second time.
        if (resultData == null) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        NaviSummaryFragment fragment = NaviSummaryFragment.newInstance(resultData);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mtnv_fl_fragment_container, fragment);
        transaction.commit();
        // commit only schedules the transaction, so the fragment is not yet attached when this
        // call reaches it.
        fragment.setDayNightMode(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is created even when onCreate returns early, so forwarding here and in the
        // other callbacks does not meet a null mapView.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    // #endregion

    public MapView getMapView() {
        return mapView;
    }
}
