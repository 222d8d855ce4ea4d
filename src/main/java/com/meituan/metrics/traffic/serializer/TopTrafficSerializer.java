/*
 * Converts a list of TopTraffic records to and from a JSON array string with Gson, behind the
 * ICIPSerializer interface. Fields follow TopTraffic's SerializedName keys. A parse error is
 * logged, and a null or failed result becomes an empty list rather than null.
 */
package com.meituan.metrics.traffic.serializer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.traffic.TopTraffic;

import java.util.ArrayList;

public class TopTrafficSerializer implements ICIPSerializer {

    public static final String TAG = "TopTrafficSerializer";

    private Gson gson;

    public TopTrafficSerializer() {
        this.gson = new Gson();
    }

    @Override
    public Object deserializeFromString(String data) {
        return deserializeList(data);
    }

    @Override
    public String serializeAsString(Object object) {
        // A non-ArrayList argument throws ClassCastException at this cast.
        return serializeList((ArrayList<TopTraffic>) object);
    }

    public ArrayList<TopTraffic> deserializeList(String listString) {
        ArrayList<TopTraffic> list = null;

        try {
            // Gson fills the fields by reflection and does not run TopTraffic's constructor, so
            // the maps hold exactly what the JSON held.
            list = this.gson.fromJson(listString, new TypeToken<ArrayList<TopTraffic>>() {
            }.getType());
        } catch (Throwable e) {
            Logger.getLogger().error(TAG, e);
        }

        return list == null ? new ArrayList<TopTraffic>() : list;
    }

    public String serializeList(ArrayList<TopTraffic> list) {
        return this.gson.toJson(list);
    }
}
