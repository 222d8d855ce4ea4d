/*
 * Submits an image-selection answer as the "bv" parameter with id "130", the uuid as request_code
 * and type 130. BehaviorBuilder collects the screen environment and two touch trajectories into
 * maps and, in build, serialises them with Gson into the JSON string passed here as behavior.
 */
package com.meituan.android.yoda.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.widget.tool.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewImgSelectionVerifyCaller extends BaseCaller {
    private static final String TAG = "NewImgSelectionVerifyCaller";
    private String url;
    private String behavior;

    public NewImgSelectionVerifyCaller(FragmentActivity context, IRequestListener<YodaResult> listener, String behavior, String url) {
        super(context, listener);
        this.behavior = behavior;
        this.url = url;
    }

    @Override
    public void call(String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("bv", behavior);
        params.put("id", "130");
        params.put("request_code", uuid);
        NetworkHelper.getInstance().verify(TAG, 130, url, uuid, "0", params, callback);
    }

    /**
     * Each add method overwrites its key, so calling one twice keeps the last value; build can be
     * called again and reflects later additions.
     */
    public static class BehaviorBuilder {
        private Map<String, Object> env = new HashMap<>();
        private Map<String, Object> trajectory = new HashMap<>();
        private Map<String, Object> payload = new HashMap<>();
        private Gson gson = new Gson();

        /**
         * Stored as two corner pairs: addZone(0, 0, 100, 50) gives "zone": [[0.0, 0.0], [100.0,
         * 50.0]].
         */
        public BehaviorBuilder addZone(float x1, float y1, float x2, float y2) {
            float[][] zone = {{x1, y1}, {x2, y2}};
            env.put("zone", zone);
            return this;
        }

        public BehaviorBuilder addClient(int[] client1, int[] client2) {
            int[][] client = {client1, client2};
            env.put("client", client);
            return this;
        }

        /**
         * Three timestamps under the key "Timestamp", kept in argument order.
         */
        public BehaviorBuilder addTimestamp(long t0, long t1, long t2) {
            long[] Timestamp = {t0, t1, t2};
            env.put("Timestamp", Timestamp);
            return this;
        }

        public BehaviorBuilder addCount(int count) { env.put("count", count);return this;}


        /**
         * Nests the orientation in its own map, giving "vector": {"orientation": ...}.
         */
        public BehaviorBuilder addVector(String orientation) {
            HashMap vector = new HashMap();
            vector.put("orientation", orientation);
            env.put("vector", vector);
            return this;
        }

        /**
         * Stores one Point.toArray() result per point, in list order, under "point1"; addPoint2
         * does the same under "point2".
         */
        public BehaviorBuilder addPoint1(List<Point> pointList) {
            List<Object> value1 = new ArrayList<>();
            for (Point tempPoint : pointList) {
                value1.add(tempPoint.toArray());
            }
            trajectory.put("point1", value1);

            return this;
        }

        public BehaviorBuilder addPoint2(List<Point> pointList) {
            List<Object> value2 = new ArrayList<>();
            for (Point tempPoint : pointList) {
                value2.add(tempPoint.toArray());
            }
            trajectory.put("point2", value2);

            return this;
        }

        /**
         * env and trajectory sit under the top-level keys "env" and "trajectory" of the payload
         * before Gson serialises it.
         */
        public String build() {
            payload.put("env", env);
            payload.put("trajectory", trajectory);

            return gson.toJson(payload);
        }
    }
}
