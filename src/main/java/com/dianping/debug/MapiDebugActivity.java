/*
 * Shows a debug screen of labelled switches that mirror request and logging flags held by the
 * MapiConfig singleton, plus one read-only block of cached remote config. Each switch is first set
 * from the current MapiConfig value and only then given a listener that writes changes back, so
 * this initial sync writes nothing. One switch instead shows the MTRisk check result for the MAPI
 * network and has no listener. The remote config shown is the cached string for key
 * mapi_sdk_config_v2, pretty-printed as JSON.
 */
package com.dianping.debug;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;

import com.dianping.dataservice.mapi.R;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.util.Log;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.risk.mapi.MTRisk;

import org.json.JSONObject;

public class MapiDebugActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapi_debug);

        // When Log.minLevel is at or above Integer.MAX_VALUE the screen closes at once. The return is
        // needed because finish() does not stop the rest of onCreate.
        if (Log.minLevel >= Integer.MAX_VALUE) {
            finish();
            return;
        }

        MapiDebugPanelView riskView = (MapiDebugPanelView) findViewById(R.id.sw_risk);
        // The checked state is set before the listener is attached. The panel forwards changes
        // only to a listener that is already set, so this call does not feed back into MapiConfig.
        riskView.setSwitchChecked(MapiConfig.getInstance().isRiskComponentAvailable());
        riskView.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes straight into the MapiConfig singleton; this screen keeps no copy of the
                // flag.
                MapiConfig.getInstance().setEnableRiskComponent(isChecked);
            }
        });

        MapiDebugPanelView remoteRiskView = (MapiDebugPanelView) findViewById(R.id.sw_risk_remote);
        // Display only: the state comes from MTRisk.checkRisk with this activity as context, and
        // no change listener is set on this panel.
        remoteRiskView.setSwitchChecked(MTRisk.checkRisk(this, MTRisk.NETWORK.MAPI));

        MapiDebugPanelView forceSignView = (MapiDebugPanelView) findViewById(R.id.sw_force_sign);
        forceSignView.setSwitchChecked(MapiConfig.getInstance().isForceSign());
        forceSignView.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.getInstance().setForceSign(isChecked);
            }
        });

        MapiDebugPanelView wrapRequestView = (MapiDebugPanelView) findViewById(R.id.sw_wrap_safe_request);
        wrapRequestView.setSwitchChecked(MapiConfig.getInstance().isWrapSafeRequest());
        wrapRequestView.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.getInstance().setWrapSafeRequest(isChecked);
            }
        });

        MapiDebugPanelView lfpHeaderView = (MapiDebugPanelView) findViewById(R.id.sw_enable_lfp_header);
        lfpHeaderView.setSwitchChecked(MapiConfig.getInstance().isAdditionalLfpHeader());
        lfpHeaderView.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.getInstance().setAdditionalLfpHeader(isChecked);
            }
        });

        // Follows the same order as the panels above: read the current flag, then attach a writer.
        MapiDebugPanelView customSchedulerView = (MapiDebugPanelView) findViewById(R.id.sw_enable_custom_scheduler);
        customSchedulerView.setSwitchChecked(MapiConfig.getInstance().isEnableCustomScheduler());
        customSchedulerView.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.getInstance().setEnableCustomScheduler(isChecked);
            }
        });

        // The three log panels from here on use the same read-then-listen order, each bound to its
        // own MapiConfig flag.
        MapiDebugPanelView requestBearView = (MapiDebugPanelView) findViewById(R.id.sw_output_request_log);
        requestBearView.setSwitchChecked(MapiConfig.getInstance().isTraceEnabled());
        requestBearView.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.getInstance().setTraceEnabled(isChecked);
            }
        });

        MapiDebugPanelView sgncBearView = (MapiDebugPanelView) findViewById(R.id.sw_output_force_sign_log);
        sgncBearView.setSwitchChecked(MapiConfig.getInstance().isVerboseEnabled());
        sgncBearView.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.getInstance().setVerboseEnabled(isChecked);
            }
        });

        MapiDebugPanelView lfpBearView = (MapiDebugPanelView) findViewById(R.id.sw_output_lfp_log);
        lfpBearView.setSwitchChecked(MapiConfig.getInstance().isDetailLogEnabled());
        lfpBearView.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiConfig.getInstance().setDetailLogEnabled(isChecked);
            }
        });

        MapiDebugPanelView hornView = (MapiDebugPanelView) findViewById(R.id.content_horn);
        String configStr = "";
        try {
            // This throws if the cached value cannot be parsed as a JSON object; the empty catch
            // then keeps configStr as the empty string, so the subtitle is blank.
            JSONObject jsonObject = new JSONObject(Horn.accessCache("mapi_sdk_config_v2"));
            // toString(2) re-serialises the object with two-space indentation, so the subtitle
            // shows one key per line.
            configStr = jsonObject.toString(2);
        } catch (Throwable e) {
        }
        // This runs even after a failure, so the panel always receives a string, possibly an empty
        // one.
        hornView.setSubTitle(configStr);
    }
}
