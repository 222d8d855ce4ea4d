/*
 * Submits a slider answer as the "behavior" parameter with type id 71 and the given url, the
 * response going to the inherited callback. BehaviorBuilder gathers zone, client, timestamps,
 * count and timeout into env and turns queued touch samples into trajectory entries, which build
 * joins into one JSON string.
 */
package com.meituan.android.yoda.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

/**
 * 滑块验证接口调用类
 */

public final class SliderVerifyCaller extends BaseCaller {
    private static final String TAG = "SliderVerifyCaller";
    private String url;
    private String behavior;

    public SliderVerifyCaller(FragmentActivity context, IRequestListener<YodaResult> listener, String behavior, String url) {
        super(context, listener);
        this.behavior = behavior;
        this.url = url;
    }

    @Override
    public void call(String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("behavior", behavior);
        NetworkHelper.getInstance().verify(TAG, 71, url, uuid, "0", params, callback);
    }

    /**
     * 轨迹制造类，采点数据转化为JSON串
     */
    public static class BehaviorBuilder {
        private Map<String, Object> env = new HashMap<>();
        /**
         * Sized by the last non-empty queue passed to addPoints and null until then; slots for
         * empty lists stay null at the end.
         */
        private Map<String, Object>[] trajectories;

        private int pointIndex = 0;
        private Map<String, Object> root = new HashMap<>();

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

        public BehaviorBuilder addPoints(Queue<List<float[]>> viewQueue) {
            // A null or empty queue leaves any earlier trajectories unchanged.
            if (viewQueue == null || viewQueue.size() == 0) {
                return this;
            }
            trajectories = new HashMap[viewQueue.size()];
            pointIndex = 0;
            // pointIndex counts only non-empty lists, so with lists of sizes 3, 0 and 2 the first
            // two slots are filled and the third stays null.
            for (List<float[]> list : viewQueue) {
                int size = list.size();
                if (size > 0) {
                    // Only the first four values of each sample are read; a shorter array throws
                    // ArrayIndexOutOfBoundsException.
                    float[][] mPoints = new float[size][4];
                    for (int i = 0; i < size; i++) {
                        for (int j = 0; j < 4; j++) {
                            // Truncates toward zero at three decimals: 12.34567 becomes (int)
                            // 12345.67 = 12345, then 12.345; -1.2345 becomes -1.234.
                            mPoints[i][j] = (int) (list.get(i)[j] * 1000) / 1000f;
                        }
                    }
                    trajectories[pointIndex] = new HashMap<>();
                    trajectories[pointIndex].put("point", mPoints);
                    //当前只按照横向（orientation : "h" ）
                    trajectories[pointIndex++].put("orientation", "h");
                }
            }
            return this;
        }

        public String build() {
            root.put("env", env);
            // The array is placed as is, including any null slots; leaving addPoints uncalled puts
            // null here.
            root.put("trajectory", trajectories);
            return new JSONObject(root).toString();
        }
    }
}
