/*
 * Extends the fetch request with offline sync settings. parse first parses the shared fetch fields
 * and copies them into a new instance. It then reads the nested "sync" map key by key and stops at
 * the first missing key among opType, operatorId, extra and opUuid. Only a map with all of them
 * sets enable to true, and values read before an early stop stay on the Sync object.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.weaknet.module.Sync;
import com.sankuai.saas.framework.BundlePlatform;

public class SyncArgument extends FetchArgument {

    public Sync sync;

    public boolean enable;

    /**
     * Assigns the parsed argument's field references directly, so both objects share the same
     * header and params maps.
     */
    public SyncArgument(FetchArgument that) {
        this.header = that.header;
        this.method = that.method;
        this.params = that.params;
        this.path = that.path;
        sync = new Sync();
        enable = false;
    }

    public static SyncArgument parse(@NonNull ReadableMap start) {

        final FetchArgument temp = FetchArgument.parse(start);
        final SyncArgument syncArgument = new SyncArgument(temp);

        // Without a "sync" map the result carries a fresh Sync and enable stays false.
        if (!start.hasKey("sync")) {
            return syncArgument;
        }

        ReadableMap syncStart = start.getMap("sync");
        if (syncStart.hasKey("expire")) {
            // The cast applies before the multiplication, so an expire of 2.7 gives 2 × 1000 =
            // 2000.
            syncArgument.sync.expire = (long) syncStart.getDouble("expire") * 1000;
        } else {
            // Without "expire" the value comes from the "sync_default_expire" switch, falling back
            // to 86,400,000, which is one day in milliseconds.
            syncArgument.sync.expire = BundlePlatform.getService(HornService.class).getInt("sync_default_expire", 1000 * 60 * 60 * 24);
        }

        if (!syncStart.hasKey("opType")) {
            return syncArgument;
        }
        syncArgument.sync.opType = syncStart.getInt("opType");

        if (!syncStart.hasKey("operatorId")) {
            return syncArgument;
        }
        syncArgument.sync.operator = syncStart.getInt("operatorId");

        if (!syncStart.hasKey("extra")) {
            return syncArgument;
        }

        syncArgument.sync.extra = syncStart.getMap("extra").toHashMap();

        if (!syncStart.hasKey("opUuid")) {
            return syncArgument;
        }
        syncArgument.sync.uuid = syncStart.getString("opUuid");
        // Reached only when opType, operatorId, extra and opUuid are all present.
        syncArgument.enable = true;
        return syncArgument;
    }
}
