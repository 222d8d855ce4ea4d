/*
 * Keeps every live task by task ID and every tool package by a key derived from the tool URL, so
 * tasks whose URLs give the same key share one package and one page. Tasks enter through
 * initializeAIToolTask and leave through stopAIToolTask or stopServerTasksByToolUrl; both of these
 * also detach the task from its package. Packages are removed by stopServerTasksByToolUrl, or by
 * the package itself when its last task leaves.
 */
package com.sankuai.saas.foundation.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 维护AI工具包所有的任务
 * 统一管理ToolPackage，通过PackageId分配到具体的实例上
 */
public class AIToolTasksManager {

    AIToolTasksManager() {
        this.aiTasksMap = new HashMap<>();
        this.aiToolPackageMap = new HashMap<>();
    }

    private static class InnerHolder {
        /**
         * Created on the first getInstance call, when the holder class is initialized.
         */
        private static final AIToolTasksManager INSTANCE = new AIToolTasksManager();
    }

    private final Map<String, AIToolTask> aiTasksMap;
    private final Map<String, AIToolPackage> aiToolPackageMap;

    public void initializeAIToolTask(String taskId, String url, JsonObject data) {
        // A repeated task ID is only reported; the existing task stays and the new data is
        // dropped.
        if (aiTasksMap.containsKey(taskId)) {
            Util.reportEvent("repeated_task_invoked", String.format("Task repeated——task id:%s, toolUrl:%s, data:%s", taskId, url, data.toString()));
            return;
        }
        String packageID = Util.generateToolPackageKey(url);
        AIToolTask task = new AIToolTask(taskId, packageID, data);
        aiTasksMap.put(taskId, task);
        AIToolPackage toolPackage = aiToolPackageMap.get(packageID);
        if (toolPackage == null) {
            toolPackage = new AIToolPackage(url, packageID);
            aiToolPackageMap.put(packageID, toolPackage);
        }
        // Either starts the package's page or, if its definitions are already loaded, invokes the
        // task at once.
        toolPackage.addAssociatedTask(task);
    }

    public void onToolPackageLoadedComplete(String packageID, JsonArray toolDefine) {
        AIToolPackage toolPackage = aiToolPackageMap.get(packageID);
        // Load results for a package that has already been removed are ignored.
        if (toolPackage == null) {
            return;
        }
        toolPackage.onMRNLoadCompleted(toolDefine);
    }

    public void stopAIToolTask(String taskId) {
        AIToolTask task = aiTasksMap.get(taskId);
        if (task == null) {
            return;
        }
        // Removed before detaching, so a second stop for the same ID ends at the null check above.
        aiTasksMap.remove(taskId);
        AIToolPackage toolPackage = aiToolPackageMap.get(task.getPackageID());
        if (toolPackage == null) {
            return;
        }
        toolPackage.removeAssociatedTask(taskId);
    }

    public void stopServerTasksByToolUrl(String toolUrl) {
        String packageID = Util.generateToolPackageKey(toolUrl);
        // Removing through the iterator avoids ConcurrentModificationException. Each removed task
        // is also detached from its package, which closes its page when no task remains.
        AIToolPackage toolPackage = aiToolPackageMap.get(packageID);
        for (Iterator<Map.Entry<java.lang.String, AIToolTask>> it = aiTasksMap.entrySet().iterator();it.hasNext();){
            Map.Entry<java.lang.String, AIToolTask> entry = it.next();
            AIToolTask task = entry.getValue();
            if (task.getPackageID().equals(packageID)) {
                it.remove();
                if (toolPackage != null) {
                    toolPackage.removeAssociatedTask(entry.getKey());
                }
            }
        }
        // Dropped here directly, because the package's own removal in stopMRNBundle may run later
        // on the UI thread.
        aiToolPackageMap.remove(packageID);
    }

    public static AIToolTasksManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * 通过任务ID获取工具任务
     *
     * @param taskId 任务ID
     * @return 对应的AIToolTask，如果不存在则返回null
     */
    public AIToolTask getTaskByTaskId(String taskId) {
        return aiTasksMap.get(taskId);
    }

    public void removeToolPackageByPackageID(String packageID) {
        aiToolPackageMap.remove(packageID);
    }
}
