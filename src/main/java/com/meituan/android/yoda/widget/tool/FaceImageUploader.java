/*
 * Uploads one face image as a form post through the fragment supplied by the listener, and records
 * the outcome in a JSON array shared with the other uploads of a batch. The form fields key,
 * AWSAccessKeyId, policy and signature come from the S3 parameter, and each is added only when it
 * is non-empty. A task makes at most two attempts and counts a success on the listener's shared
 * counter. Its finally block appends an index/status/duration record and counts the latch down, so
 * a thread waiting on the latch is released whether the task succeeded, failed, returned early or
 * threw.
 */
package com.meituan.android.yoda.widget.tool;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.meituan.android.yoda.monitor.log.LogTracker;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceImageUploader implements Runnable {
    public static final int SUCCESS_STATUS = 1;
    public static final int FAILURE_STATUS = 0;
    public static final long TIMEOUT_MS = 5 * 60 * 1000;
    private String imageName;
    private byte[] imageData;
    private CountDownLatch latch;
    private ByteArrayOutputStream outputBuffer = null;
    private S3Parameter uploadParameter;
    private AESKeys aesKeys;
    /**
     * Position of the image in the batch, copied into the result record so entries can be matched
     * up even though tasks may append in any order.
     */
    private int index = 0;
    private JsonArray uploadDetails;
    private UploadListener uploadListener;
    /**
     * Milliseconds spent on the upload attempts, retry included; stays 0 when the task returns
     * early or throws before the timing completes.
     */
    private int duration = 0;
    private boolean mustSucceed = false;

    public FaceImageUploader(String imageName, int index, byte[] imageData, S3Parameter parameter, AESKeys aesKeys, CountDownLatch latch, JsonArray uploadDetails, UploadListener uploadListener) {
        this.uploadListener = uploadListener;
        this.imageName = imageName;
        this.imageData = imageData;
        this.latch = latch;
        this.outputBuffer = new ByteArrayOutputStream();
        this.uploadParameter = parameter;
        this.aesKeys = aesKeys;
        this.uploadDetails = uploadDetails;
        this.index = index;
    }

    @Override
    public void run() {
        LogTracker.log("FaceImageUpload", "Upload image task: " + getTaskTag() + " start " + System.currentTimeMillis(), true);
        boolean success = false;
        try {
            // With no parameter nothing is uploaded, but the finally block still records a failure
            // with duration 0 and counts the latch down.
            if (uploadParameter == null) {
                return;
            }
            Map<String, String> formData = new HashMap<>();
            if (!TextUtils.isEmpty(uploadParameter.dir)) {
                // The object key is the directory prefix concatenated directly with the image
                // name, e.g. dir "face/" and name "1.jpg" give "face/1.jpg".
                formData.put("key", uploadParameter.dir + imageName);
            }
            if (!TextUtils.isEmpty(uploadParameter.accessid)) {
                formData.put("AWSAccessKeyId", uploadParameter.accessid);
            }
            if (!TextUtils.isEmpty(uploadParameter.policy)) {
                formData.put("policy", uploadParameter.policy);
            }
            if (!TextUtils.isEmpty(uploadParameter.signature)) {
                formData.put("signature", uploadParameter.signature);
            }

            long currentTime = System.currentTimeMillis();
            // one retry when the first upload attempt fails
            if (uploadListener != null && uploadListener.getFragment() != null) {
                success = uploadListener.getFragment().uploadImage(uploadParameter.url, null, formData, imageName, imageData, aesKeys);
                if (!success) {
                    success = uploadListener.getFragment().uploadImage(uploadParameter.url, null, formData, imageName, imageData, aesKeys);
                }
            }
            if (success && uploadListener.getCounter() != null) {
                uploadListener.getCounter().incrementAndGet();
            }
            duration = (int) (System.currentTimeMillis() - currentTime);
            if (success) {
                LogTracker.log("FaceImageUpload", "Upload image task: " + getTaskTag() + " success " + System.currentTimeMillis(), true);
            } else {
                LogTracker.log("FaceImageUpload", "Upload image  task: " + getTaskTag() + " fail " + System.currentTimeMillis(), true);
            }
        } catch (Exception e) {
            // On an exception a model-view statistic is reported with the listener's params before
            // logging; success stays false, so the record below marks a failure.
            Statistics.getChannel("techportal")
                    .writeModelView(AppUtil.generatePageInfoKey(uploadListener.getFragment()), "b_techportal_sftain21_mv", uploadListener.getParams(), "c_qbkemhd7");
            LogTracker.log("FaceImageUpload", "Upload image  task: " + getTaskTag() + " Exception fail " + System.currentTimeMillis() + " ,e:" + e.getMessage(), true);
        } finally {
            JsonObject uploadResult = new JsonObject();
            uploadResult.addProperty("index", index);
            if (success) {
                uploadResult.addProperty("status", SUCCESS_STATUS);
            } else {
                uploadResult.addProperty("status", FAILURE_STATUS);
            }
            uploadResult.addProperty("duration", duration);
            // The array is shared by the tasks of one batch, which may run on different threads,
            // so appends are serialized on the array itself.
            synchronized (uploadDetails) {
                uploadDetails.add(uploadResult);
            }
            // Counted down only after the record is appended, so a thread released by the latch
            // sees this task's entry in the array.
            latch.countDown();
            LogTracker.log("FaceImageUpload", "Upload image task: " + getTaskTag() + " countDown " + System.currentTimeMillis(), true);
        }
    }

    public String getTaskTag() {
        // Tasks sharing one latch share the prefix, so log lines can be grouped by batch and then
        // by task.
        return latch.hashCode() + "_" + this.hashCode();
    }

    public void setMustSucceed(boolean mustSucceed) {
        this.mustSucceed = mustSucceed;
    }

    /**
     * Supplies the fragment that performs the upload, the success counter shared by a batch, and
     * the params sent with the failure statistic.
     */
    public interface UploadListener {
        AtomicInteger getCounter();

        Map<String, Object> getParams();

        FaceDetectionFragment getFragment();
    }
}
