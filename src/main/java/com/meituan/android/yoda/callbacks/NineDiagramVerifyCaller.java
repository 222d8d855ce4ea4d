/*
 * Submits a nine-grid answer as the "behavior" parameter with id "103", the uuid as request_code
 * and type 103. BehaviorBuilder puts screen and dialog coordinates, timestamps, count and timeout
 * in an env map, appends point and orientation entries to a JSON array, and joins both into one
 * JSON string in build.
 */
package com.meituan.android.yoda.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证九宫格图片的调用类
 */
public final class NineDiagramVerifyCaller extends BaseCaller {
    private static final String TAG = "NineDiagramVerifyCaller";
    private String url;
    private String behavior;

    public NineDiagramVerifyCaller(FragmentActivity context, IRequestListener<YodaResult>
            listener, String behavior, String url) {
        super(context,listener);
        this.behavior = behavior;
        this.url = url;
    }


    @Override
    public void call(String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("behavior", behavior);
        params.put("id", "103");
        params.put("request_code", uuid);
        NetworkHelper.getInstance().verify(TAG, 103, url, uuid, "0", params, callback);
    }

    public static class BehaviorBuilder {
        private Map<String, Object> env = new HashMap<>();
        /**
         * Entries keep the order of addPoint and addOrientation calls, so callers decide how
         * points and orientations interleave.
         */
        private JSONArray trajectory = new JSONArray();

        /**
         * Reused for every addPoint call; only its "point" key is ever set.
         */
        private Map<String, Object> point = new HashMap<>();
        private Map<String, Object> root = new HashMap<>();
        private int pointCount = 0;

        public BehaviorBuilder addZone(float x, float y) {
            float[] zone = {x, y};
            env.put("zone", zone);
            return this;
        }

        public BehaviorBuilder addClient(float x, float y) {
            float[] client = {x, y};
            env.put("client", client);
            return this;
        }

        public BehaviorBuilder addDialogZone(float x, float y) {
            float[] dialogZone = {x, y};
            env.put("dialogZone", dialogZone);
            return this;
        }

        public BehaviorBuilder addDialogClient(float x, float y) {
            float[] dialogClient = {x, y};
            env.put("dialogClient", dialogClient);
            return this;
        }

        /**
         * Two values under "Timestamp", in the order client, up.
         */
        public BehaviorBuilder addTimestamp(long client, long up) {
            long[] Timestamp = {client, up};
            env.put("Timestamp", Timestamp);
            return this;
        }

        public BehaviorBuilder addCount(int count) {
            env.put("count", count);
            return this;
        }

        public BehaviorBuilder addTimeout(int timeout) {
            env.put("timeout", timeout);
            return this;
        }

        /**
         * Replaces "point" in the shared map, then appends a new JSONObject built from it, so the
         * entry carries this call's points.
         */
        public BehaviorBuilder addPoint(float[][] mPoints) {
            point.put("point", mPoints);
            trajectory.put(new JSONObject(point));
            return this;
        }

        public BehaviorBuilder addOrientation(String oritation) {
            try {
                // Appends a separate {"orientation": ...} entry; if JSONObject.put throws, the
                // exception is printed and nothing is appended.
                trajectory.put(new JSONObject().put("orientation", oritation));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Produces {"env": {...}, "trajectory": [...]}; calling it again rebuilds the string from
         * the current state.
         */
        public String build() {
            root.put("env", env);
            root.put("trajectory", trajectory);
            return new JSONObject(root).toString();
        }
    }

}
