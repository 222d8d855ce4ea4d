/*
 * Runs one hidden page for a tool URL and serves every task that uses it. The first task added
 * starts the page in a 1x1 container on the top activity, along with a 10-second watcher.
 * onMRNLoadCompleted stops the watcher, stores the reported tool definitions by name and invokes
 * each waiting task. A timeout or a start error instead fails every task. Tasks added after the
 * definitions arrive are invoked at once. Removing the last task drops the package from
 * AIToolTasksManager and destroys the container.
 */
package com.sankuai.saas.foundation.ai;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.foundation.ai.ui.AIToolBundleContainer;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * 表示一个工具包
 * <ul>
 *     <li>维护MRN页面实例</li>
 *     <li>管理工具列表</li>
 * </ul>
 */
public class AIToolPackage {

    //包ID
    private final String packageID;
    /**
     * Keyed by each definition's name field. It stays empty until onMRNLoadCompleted, and
     * addAssociatedTask uses that to tell whether loading has finished.
     */
    private final HashMap<String, JsonObject> toolDefinitions;
    private final HashMap<String, AIToolTask> associatedTaskMap;
    /**
     * Generated once per package so that stopMRNBundle can find this package's container under the
     * content view.
     */
    private final int containerId;
    /**
     * Activity the container was added to, so stopMRNBundle looks for it there.
     */
    private Activity hostActivity;
    private final String toolUrl;
    /**
     * Set by the first addAssociatedTask and never cleared, so the page starts at most once per
     * package object.
     */
    private boolean startInitialize = false;
    /**
     * Created on the UI thread once the container is added and null until then, which
     * onMRNLoadCompleted checks for.
     */
    private CountDownLatch mrnLoadLatch;
    private static final int MRN_LOAD_TIMEOUT_SECONDS = 10;

    public AIToolPackage(String toolUrl, String packageID) {
        this.toolUrl = toolUrl;
        this.packageID = packageID;
        this.toolDefinitions = new HashMap<>();
        this.associatedTaskMap = new HashMap<>();
        this.containerId = View.generateViewId();
    }

    private Activity getCurrentActivity() {
        try {
            // Any failure to reach AppEventService gives null. startMRNBundle turns that into a
            // load failure, and stopMRNBundle treats it as having no activity.
            return BundlePlatform.getService(AppEventService.class).getStackTopActivity();
        } catch (Exception ignored) {
            return null;
        }
    }

    private void notifyBundleLoadFailure(String errorMessage, @Nullable Throwable exception) {
        // The tasks are copied first because each failure callback stops its task through
        // AIToolTasksManager, which removes it from associatedTaskMap while this loop runs.
        AIToolTask[] tasks = associatedTaskMap.values().toArray(new AIToolTask[0]);
        for (AIToolTask task : tasks) {
            if (task == null) {
                continue;
            }
            task.onTaskInitializeFailure(errorMessage, exception);
        }
    }

    private void notifyBundleLoadSuccess() {
        // Copied for the same reason: a canceled task's failure callback removes it from the map
        // during the loop.
        AIToolTask[] tasks = associatedTaskMap.values().toArray(new AIToolTask[0]);
        for (AIToolTask task : tasks) {
            if (task == null) {
                continue;
            }
            if (!task.isCanceled()) {
                task.onTaskInitializeSuccess();
            } else {
                task.onTaskInitializeFailure("task cancelled", null);
            }
        }
    }

    private void setToolDefinitions(JsonArray toolDefinitionArray) {
        // Entries that are not objects are skipped, and a later definition with the same name
        // replaces an earlier one.
        for (JsonElement toolDefinitionElement : toolDefinitionArray) {
            if (!(toolDefinitionElement instanceof JsonObject)) {
                continue;
            }
            JsonObject toolDefinition = (JsonObject) toolDefinitionElement;
            String toolName = toolDefinition.get("name").getAsString();
            this.toolDefinitions.put(toolName, toolDefinition);
        }
    }

    private void startMRNBundle() {
        try {
            Activity activity = getCurrentActivity();
            if (!(activity instanceof FragmentActivity)) {
                throw new Exception(toolUrl+": Activity获取异常，当前Activity非FragmentActivity");
            }
            hostActivity = activity;
            activity.runOnUiThread(() -> {
                try {
                    AIToolBundleContainer container = new AIToolBundleContainer(activity);
                    container.setId(containerId);
                    // The package ID is joined with '&': a tool URL "t?x=1" with package ID "p"
                    // gives "t?x=1&packageId=p".
                    container.setUrl(toolUrl + "&packageId=" + packageID);
                    // 设置LayoutParams，尺寸为1x1以实现隐藏效果
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
                    container.setBackgroundColor(Color.TRANSPARENT);
                    ViewGroup container_parent = activity.findViewById(android.R.id.content);
                    container_parent.addView(container, params);


                    // Started only after the container is attached, so the 10-second limit counts
                    // from when the page is added.
                    waitForMRNLoadComplete();

                } catch (Exception exception) {
                    notifyBundleLoadFailure(toolUrl + ": MRNBundleContainer启动失败", exception);
                }
            });
        } catch (Exception exception) {
            // Reached when the top activity is missing or is not a FragmentActivity; every task
            // then fails and is stopped.
            notifyBundleLoadFailure(toolUrl + ": MRNBundleContainer启动失败", exception);
        }
    }

    /**
     * 关闭与此工具包相关联的MRN页面实例
     */
    private void stopMRNBundle() {
        Activity activity = hostActivity != null ? hostActivity : getCurrentActivity();
        if (activity == null) {
            // With no activity there is no container to destroy. The package is still dropped from
            // the manager, so a later task for the same URL builds a new package.
            AIToolTasksManager.getInstance().removeToolPackageByPackageID(packageID);
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                AIToolTasksManager.getInstance().removeToolPackageByPackageID(packageID);
                ViewGroup container_parent = activity.findViewById(android.R.id.content);
                // Found by the ID set in startMRNBundle. It is null if the page was never added,
                // and then only the package entry is removed.
                AIToolBundleContainer container = container_parent.findViewById(containerId);
                if (container != null) {
                    container.destroy();
                }
            } catch (Exception exception) {
                Util.reportEvent(toolUrl + ": mrn_bundle_close_failure", exception.getMessage());
            }
        });
    }

    /**
     * 等待MRN工具加载完成，设置超时机制
     */
    private void waitForMRNLoadComplete() {
        mrnLoadLatch = new CountDownLatch(1);
        Observable.fromCallable(() -> {
            // Blocks an IO-scheduler thread, not the UI thread, for up to
            // MRN_LOAD_TIMEOUT_SECONDS.
            boolean completed = mrnLoadLatch.await(MRN_LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!completed) {
                // 超时，主动触发失败通知
                notifyBundleLoadFailure(toolUrl + ": MRN Tool加载超时", null);
            }
            return completed;
        }).subscribeOn(PosSchedulers.getIoScheduler())
                .subscribe(
                        result -> {
                            // 成功已在onMRNLoadCompleted处理，超时已在上面处理
                        },
                        throwable -> {
                            // 处理InterruptedException等异常
                            String errorMsg;
                            if (throwable instanceof InterruptedException) {
                                errorMsg = "MRN Tool加载被打断: " + throwable.getMessage();
                            } else {
                                errorMsg = "MRN Tool等待异常: " + (throwable.getMessage() != null ? throwable.getMessage() : "未知异常");
                            }
                            notifyBundleLoadFailure(toolUrl + ": " + errorMsg, throwable);
                        }
                );
    }

    public void addAssociatedTask(AIToolTask task) {
        String taskId = task.getTaskId();
        associatedTaskMap.put(taskId, task);
        // Only the first task starts the page. A later task is invoked now if definitions are
        // already stored; otherwise notifyBundleLoadSuccess reaches it, since that method iterates
        // every task in the map.
        if (!startInitialize) {
            startInitialize = true;
            startMRNBundle();
        } else {
            if (!toolDefinitions.isEmpty()) {
                task.onTaskInitializeSuccess();
            }
        }
    }

    public void onMRNLoadCompleted(JsonArray toolDefinitions) {
        // 通知等待线程
        if (mrnLoadLatch != null) {
            // Counted down first, so the watcher returns true and does not report a timeout.
            mrnLoadLatch.countDown();
        }
        // Definitions are stored before tasks are notified, so a task added afterwards sees a
        // non-empty map and is invoked at once.
        setToolDefinitions(toolDefinitions);
        notifyBundleLoadSuccess();
    }

    public void removeAssociatedTask(String taskId) {
        associatedTaskMap.remove(taskId);
        // When the last task leaves, the page closes and the package leaves the manager, so the
        // next task for this URL builds a new package.
        if (associatedTaskMap.isEmpty()) {
            stopMRNBundle();
        }
    }

    public String getPackageID() {
        return packageID;
    }

    public JsonObject getToolDefinition(String toolName) {
        return toolDefinitions.get(toolName);
    }
}
