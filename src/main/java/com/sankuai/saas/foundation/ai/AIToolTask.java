/*
 * Holds one tool call's task ID, package ID and call data, and reports how loading its package
 * turned out. On success it sends the call data to the page; on failure it sends an error result
 * back and stops the task.
 */
package com.sankuai.saas.foundation.ai;

import com.google.gson.JsonObject;

import javax.annotation.Nullable;

/**
 * 对应于一次AIToolTask调用，存储其对应的任务ID与调用数据
 */
public class AIToolTask {

    private final String taskId;
    private final String packageID;
    private final JsonObject invokeData;
    private boolean isCanceled;

    public AIToolTask(String taskId, String packageID, JsonObject invokeData) {
        this.taskId = taskId;
        this.packageID = packageID;
        this.invokeData = invokeData;
    }

    public String getToolName() {
        // Null when there is no call data or the data has no toolName entry.
        if (invokeData != null && invokeData.has("toolName")) {
            return invokeData.get("toolName").getAsString();
        }
        return null;
    }

    public void onTaskInitializeFailure(@Nullable String errorMessage, @Nullable Throwable exception) {
        // A null message skips both the error result and the exception report, leaving only the
        // stop below.
        if (errorMessage != null) {

            JsonObject dataToKNB = new JsonObject();
            dataToKNB.addProperty("type", "set-result");
            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("id", taskId);
            dataObject.addProperty("success", false);
            dataObject.addProperty("error", errorMessage);
            dataToKNB.add("data", dataObject);

            AIToolsMSIBridge.getInstance().sendMessageToKNB(dataToKNB);
            if (exception != null) {
                Util.reportException("mrn_bundle_load_failure", "unable to initialize task:" + taskId, exception);
            }
        }
        // Runs in every case. It also removes the task from its package, which closes the page
        // once no task is left.
        AIToolTasksManager.getInstance().stopAIToolTask(taskId);
    }

    public void onTaskInitializeSuccess() {
        JsonObject dataToMRN = new JsonObject();
        dataToMRN.addProperty("type", "bridge-invoke-tool");
        dataToMRN.addProperty("packageId", packageID);
        dataToMRN.add("data", invokeData);
        AIToolsMSIBridge.getInstance().sendMessageToMRN(dataToMRN);
        Util.reportEvent("mrn_bundle_load_success", taskId + ": MRN Tool加载成功，准备启动");
    }

    public String getPackageID() {
        return packageID;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }
}
