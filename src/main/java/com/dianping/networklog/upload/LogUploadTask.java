/*
 * Runs one log upload request using LogSender's request, listener and record manager. run checks
 * the request and its file, then by uploadType either posts the file (types 1 and 3) or, for type
 * 2, sends a status, posts data and stores the record's outcome. Listener codes: -101/-102 status
 * sent or not, -103/-104 upload succeeded or failed, 401 missing path. Each return from run calls
 * finish.
 */
package com.dianping.networklog.upload;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.ConstantConfig;
import com.dianping.networklog.Logan;
import com.dianping.networklog.monitor.UploadMonitor;
import com.dianping.networklog.util.LoganTimeUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
class LogUploadTask extends LogSender {
    public LogUploadTask(LogRequest request) {
        super(request);
    }

    /**
     * Returns the last code it reports. The record becomes UPLOAD_SUCCESS only after a successful
     * postData; when needUpload is false it is stored as UPLOAD_FAIL and the code stays -101,
     * -102, or 0 if the status was already reported.
     */
    private int uploadReport(UploadRecord record, File reportFile) {
        int t = 0;
        // 校验参数可用性
        if (request.sizeLimited && request.maxSize < request.fileSize) {
            request.statusCode = 200;
            request.needUpload = false;
        } else {
            request.statusCode = 200;
            request.needUpload = true;
        }

        if (!request.statusReported) {
            t = -102;
            if (UploadRequests.sendStatus(request, false)) {
                t = -101;
            }

            if (null != listener) {
                listener.onLisenterUploadLogStatus(request.requestId, t);
            }
        }


        UploadRecord.UploadStatus uploadStatus = UploadRecord.UploadStatus.UPLOAD_FAIL;
        if (request.needUpload) {
            if (uploadPostData()) {
                t = -103;
                uploadStatus = UploadRecord.UploadStatus.UPLOAD_SUCCESS;
            } else {
                t = -104;
            }
        }

        record.status = uploadStatus;
        recordManager.updateRecord(record);

        if (null != listener) {
            listener.onLisenterUploadLogStatus(request.requestId, t);
        }

        return t;
    }

    @SuppressWarnings({"ConstantConditions"})
    private int parseResponse(byte[] r) throws JSONException {
        int t = -1;
        if (null != r) {
            String response = new String(r);
            if (Logan.getDebug()) {
                Log.d("Logan", "[doPostRequest] response: " + response);
            }

            if (!TextUtils.isEmpty(response)) {
                JSONObject resp = new JSONObject(response);
                boolean success = resp.optBoolean("success", false);
                if (success) {
                    t = 0;
                } else {
                    t = resp.optInt("code", -1);
                    if (t > 0) {
                        t += 1000;
                    }
                }

                String taskId = null;
                // A malformed data field drops only the task id and leaves the result code
                // unchanged.
                try {
                    String data = resp.optString ("data");
                    if (!TextUtils.isEmpty(data) && !data.equalsIgnoreCase("null")) {
                        JSONObject jsonData = new JSONObject(data);
                        taskId = jsonData.optString ("taskid");
                    }
                } catch (JSONException e) {
                    taskId = null;
                }
                if (!TextUtils.isEmpty(taskId)) {
                    Logan.notify(request.requestId, taskId);
                }
            }
        }
        return t;
    }

    /**
     * Success needs parseResponse to return 0; a body that is not JSON throws before code is set,
     * so -1 is reported. Failure notifies Logan with the request date and null, and UploadMonitor
     * gets the code and size either way.
     */
    private boolean uploadPost() {
        boolean success;
        int code = -1;

        try {
            byte[] r = UploadRequests.post(request);
            code = parseResponse(r);
            success = code == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }

        if (!success) {
            Logan.notify(request.date, null);
        }

        UploadMonitor.getInstance().reportUpload(request.uploadType, (int) request.fileSize, code);
        return success;
    }

    /**
     * Same flow as uploadPost but sends through UploadRequests.postData; used by the type 2 report
     * path.
     */
    private boolean uploadPostData() {
        boolean success;
        int code = -1;

        try {
            byte[] r = UploadRequests.postData(request);
            code = parseResponse(r);
            success = code == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }

        if (!success) {
            Logan.notify(request.date, null);
        }

        UploadMonitor.getInstance().reportUpload(request.uploadType, (int) request.fileSize, code);
        return success;
    }

    /**
     * Used for types 1 and 3: turns uploadPost's result into -103 or -104 and reports it to the
     * listener.
     */
    private int uploadFileLog() {
        int t = -104;
        if (uploadPost()) {
            t = -103;
        }


        if (null != listener) {
            listener.onLisenterUploadLogStatus(request.requestId, t);
        }

        return t;
    }


    @Override
    public void run() {
        // A missing request or date ends the task with no record or listener call.
        if (request == null || TextUtils.isEmpty(request.date)) {
            finish();
            return;
        }

        // The record is stored only on type 2 paths: below when the path is empty, or in
        // uploadReport.
        UploadRecord record = new UploadRecord();
        record.sizeLimited = request.sizeLimited;
        record.maxSize = request.maxSize;
        record.requestId = request.requestId;
        record.key = request.key;
        record.tag = request.tag;
        record.status = UploadRecord.UploadStatus.UPLOAD_ING;
        int t = 0;
        // With no file path, type 2 records NOFile and sends status 401; every type then reports
        // 401 to the listener.
        if (TextUtils.isEmpty(request.filePath)) {
            if (request.uploadType == 2) {
                request.needUpload = false;
                request.statusCode = 401;
                record.status = UploadRecord.UploadStatus.NOFile;
                recordManager.updateRecord(record);
                UploadRequests.sendStatus(request, false);
            }

            Logan.OnLisenterUploadStatus listener = this.listener;
            if (null != listener) {
                listener.onLisenterUploadLogStatus(request.requestId, 401);
            }

            finish();
            return;
        }
        File f = new File(request.filePath);
        // A missing or non-regular file, a failed checkRequest or an empty uploadUrl ends the task
        // without upload, listener call or deletion.
        if (f.exists() && f.isFile()) {
            if (checkRequest(request)) {
                if (!TextUtils.isEmpty(request.uploadUrl)) {
                    request.fileSize = f.length();
                    // Other uploadType values leave t at 0, so nothing is sent and only the date
                    // check can delete the file.
                    switch (request.uploadType) {
                        case 1:
                            t = uploadFileLog();
                            break;

                        case 2:
                            t = uploadReport(record, f);
                            break;

                        case 3:
                            t = uploadFileLog();
                            break;
                    }


                    // A successful upload with sharding on deletes the file; otherwise it is
                    // deleted only when request.date equals the decimal string of today's start
                    // time, whatever the upload result.
                    if (t == -103 && ConstantConfig.isShardEnabled()) {
                        f.delete();
                    } else {
                        final String key = String.valueOf(LoganTimeUtils.getTodayStart());
                        if (request.date.equals(key)) {
                            f.delete();
                        }
                    }
                }
            }

        }

        finish();
    }
}
