/*
 * Writes a recorded TaskPlayback into the app's external Downloads files directory in three
 * formats. Each format is built in memory and handed to FileStreamUtil.writeFileAsync, whose
 * callbacks only log the result. exportLocations converts the location samples into AstLocation
 * records under a "locations" key. exportTaskInfo packs the endpoints, an order id, the route mode
 * and a text trace into a one-element list. exportTask writes the task twice: once inside a
 * status-0 PlayBackBaseResponse and once on its own. The chosen path is shown in a toast on the
 * given view and logged before the write starts.
 */
package com.meituan.sankuai.navisdk_playback.base;

import android.os.Environment;
import android.view.View;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.utils.FileStreamUtil;
import com.meituan.sankuai.navisdk_playback.net.PlayBackBaseResponse;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskExportUtils {
    private static final String TAG = TaskExportUtils.class.getSimpleName();

    private TaskExportUtils() {}

    @Keep
    private static class JsonSourceFileModel {
        @SerializedName("locations")
        public List<AstLocation> locations;
    }

    /**
     * One exported location sample. The field names become JSON keys as written, so renaming a
     * field changes the file format.
     */
    @Keep
    public static class AstLocation {
        public String provider;
        public double longitude;
        public double latitude;
        public long timestamp;
        public float accuracy;
        public float speed;
        public float direction;
    }

    /**
     * Returns null only when the task is null. Otherwise it returns one AstLocation per
     * LocationPlayback in the same order, with provider fixed to "gps", time mapped to timestamp
     * and bearing mapped to direction. An empty sample list gives an empty list.
     */
    private static ArrayList<AstLocation> toAstLocations(TaskPlayback task) {
        ArrayList<AstLocation> dst = new ArrayList<>();
        if (task == null) {
            return null;
        }
        for (LocationPlayback src : task.locationPlaybacks) {
            AstLocation dst_ = new AstLocation();
            dst_.provider = "gps";
            dst_.longitude = src.longitude;
            dst_.latitude = src.latitude;
            dst_.timestamp = src.time;
            dst_.accuracy = src.accuracy;
            dst_.speed = src.speed;
            dst_.direction = src.bearing;
            dst.add(dst_);
        }
        return dst;
    }

    /**
     * A null task returns before any path is built or anything is written.
     */
    public static void exportLocations(TaskPlayback task, View view) {
        String filePath = null;
        JsonSourceFileModel json = new JsonSourceFileModel();
        try {
            List<AstLocation> dst = toAstLocations(task);
            if (dst == null) {
                return;
            }
            json.locations = dst;

            File fileDir = view.getContext().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String pathString = null;
            if (fileDir != null) {
                // Output directory is <Downloads files dir>/QCSLocationAssistant/data; mkdirs also
                // creates any missing parent directories.
                pathString = fileDir.getAbsolutePath() + File.separator + "QCSLocationAssistant" + File.separator + "data";
            }
            File file = new File(pathString);
            if (!file.exists()){
                file.mkdirs();
            }
            String separator = File.separator;
            // The duration uses integer division, so partial seconds are dropped. For example,
            // start 1000 ms and stop 66500 ms give (66500-1000)/1000 = 65, written as "65s".
            filePath = pathString + separator + "qcs_" + DataStrUtil.formatDate(task.indexInfo.startNaviPlayback) + "-"
                    + DataStrUtil.formatTime(task.indexInfo.stopNaviPlayback) + "-耗时-" + (task.indexInfo.stopNaviPlayback - task.indexInfo.startNaviPlayback)/1000 + "s" + ".txt";
            
            String path = "debug-导出到：" + filePath;
            ToastUtil.showInView(view,path);
            LogUtils.logAsInfo(TAG, path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileStreamUtil.writeFileAsync(json, filePath, new FileStreamUtil.IGsonWriteBack() {
            @Override
            public void onSuccess(String cachePath) {
                LogUtils.logAsInfo(TaskExportUtils.TAG, "⚠️onWriteSuccess() called with: path = [" + cachePath + "]");
            }

            @Override
            public void onError(String msg) {
                LogUtils.logAsInfo(TaskExportUtils.TAG, "⚠️onWriteFail() called with: msg = [" + msg + "]");
            }
        });
    }

    public static void exportTaskInfo(TaskPlayback task, View view) {
        if (task == null) return;

        String path = null;
        TaskInfoData config = null;
        try {
            config = new TaskInfoData();
            config.start_lat = task.indexInfo.startLatLng.latitude;
            config.start_lng = task.indexInfo.startLatLng.longitude;
            config.end_lat = task.indexInfo.destLatLng.latitude;
            config.end_lng = task.indexInfo.destLatLng.longitude;
            config.order_id = task.indexInfo.sessionId + task.indexInfo.startNaviPlayback;
            config.navi_Type = TaskInfoData.convertNavRouteMode(task.indexInfo.naviRouteMode);
            StringBuilder trace = new StringBuilder();
            // Each sample becomes "lng,lat,time,accuracy,speed,bearing;", so the trace ends with a
            // semicolon. Two samples give two semicolon-terminated groups.
            for (LocationPlayback location : task.locationPlaybacks) {
                trace.append(location.longitude).append(',')
                        .append(location.latitude).append(',')
                        .append(location.time).append(',')
                        .append(location.accuracy).append(',')
                        .append(location.speed).append(',')
                        .append(location.bearing)
                        .append(';');
            }
            config.trace = trace.toString();

            File fileDir = view.getContext().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String pathString = null;
            if (fileDir != null) {
                // Output directory is <Downloads files dir>/com.mapplay/task; unlike the other
                // exports, the file name also ends with order_id before ".txt".
                pathString = fileDir.getAbsolutePath() + File.separator + "com.mapplay" + File.separator + "task";
            }
            File file = new File(pathString);
            if (!file.exists()){
                file.mkdirs();
            }
            String separator = File.separator;
            path = pathString + separator + "data_" + DataStrUtil.formatDate(task.indexInfo.startNaviPlayback) + "-"
                    + DataStrUtil.formatTime(task.indexInfo.stopNaviPlayback) + "-耗时-" + (task.indexInfo.stopNaviPlayback - task.indexInfo.startNaviPlayback)/1000 + "s" + config.order_id + ".txt";

            String title = "debug-导出到：" + path;
            ToastUtil.showInView(view,title);
            LogUtils.logAsInfo(TAG, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The single TaskInfoData record is written as a one-element list rather than a bare
        // object.
        ArrayList<TaskInfoData> list = new ArrayList<>();
        list.add(config);

        FileStreamUtil.writeFileAsync(list, path, new FileStreamUtil.IGsonWriteBack() {
            @Override
            public void onSuccess(String cachePath) {
                LogUtils.logAsInfo(TaskExportUtils.TAG, "⚠️onWriteSuccess() called with: path = [" + cachePath + "]");
            }

            @Override
            public void onError(String msg) {
                LogUtils.logAsInfo(TaskExportUtils.TAG, "⚠️onWriteFail() called with: msg = [" + msg + "]");
            }
        });
    }

    public static void exportTask(TaskPlayback task, View view) {

        // Status 0 with the task as data, the same envelope type PlayBackBaseResponse that the net
        // package defines.
        PlayBackBaseResponse<TaskPlayback> base = new PlayBackBaseResponse<>();
        String path = null;
        String simplePath = null;
        try {
            base.data = task;
            base.status = 0;

            File fileDir = view.getContext().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String pathString = null;
            if (fileDir != null) {
                pathString = fileDir.getAbsolutePath() + File.separator + "ExportedTask" + File.separator + "postv2";
            }
            File file = new File(pathString);
            if (!file.exists()){
                file.mkdirs();
            }
            String separator = File.separator;

            // The two names differ only in prefix: "playback_postv2_" for the wrapped form and
            // "playback_" for the bare task, both in ExportedTask/postv2. Only the wrapped path
            // appears in the toast.
            simplePath = pathString + separator + "playback_postv2_" + DataStrUtil.formatDate(task.indexInfo.startNaviPlayback) + "-"
                    + DataStrUtil.formatTime(task.indexInfo.stopNaviPlayback) + "-耗时-" + (task.indexInfo.stopNaviPlayback - task.indexInfo.startNaviPlayback)/1000 + "s" +".json";
            path = pathString + separator + "playback_" + DataStrUtil.formatDate(task.indexInfo.startNaviPlayback) + "-"
                    + DataStrUtil.formatTime(task.indexInfo.stopNaviPlayback) + "-耗时-" + (task.indexInfo.stopNaviPlayback - task.indexInfo.startNaviPlayback)/1000 + "s" +".json";
            String title = "debug-导出到：" + simplePath;
            ToastUtil.showInView(view,title);
            LogUtils.logAsInfo(TAG, title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The two writes are started back to back and do not depend on each other; each one logs
        // its own outcome.
        FileStreamUtil.writeFileAsync(base, simplePath, new FileStreamUtil.IGsonWriteBack() {
            @Override
            public void onSuccess(String cachePath) {
                LogUtils.logAsInfo(TaskExportUtils.TAG, "⚠️onWriteSuccess() called with: path = [" + cachePath + "]");
            }

            @Override
            public void onError(String msg) {
                LogUtils.logAsInfo(TaskExportUtils.TAG, "⚠️onWriteFail() called with: msg = [" + msg + "]");
            }
        });

        FileStreamUtil.writeFileAsync(task, path, new FileStreamUtil.IGsonWriteBack() {
            @Override
            public void onSuccess(String cachePath) {
                LogUtils.logAsInfo(TaskExportUtils.TAG, "⚠️onWriteSuccess() called with: path = [" + cachePath + "]");
            }

            @Override
            public void onError(String msg) {
                LogUtils.logAsInfo(TaskExportUtils.TAG, "⚠️onWriteFail() called with: msg = [" + msg + "]");
            }
        });
    }
}
