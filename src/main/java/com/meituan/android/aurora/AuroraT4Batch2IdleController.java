/*
 * Runs a map of tasks one dependency chain at a time whenever the main thread's message queue goes
 * idle. startIdleBatch keeps the map in static state and registers an idle handler. The handler
 * first wires the map into one batch project, then on each idle call moves the first task after
 * the batch start, with its chain, into a fresh project and starts it. It unregisters itself once
 * no batch can be built or the batch start has no followers left.
 */
package com.meituan.android.aurora;

import android.os.Looper;
import android.os.MessageQueue;

import androidx.annotation.MainThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 在主线程空闲时，逐个启动 T4 批次中的任务
 */
class AuroraT4Batch2IdleController {

    /**
     * Pending tasks keyed by name; buildBatchProject empties it, so a later rebuild returns null.
     */
    private static Map<String, AuroraTask> taskMap;

    private static AuroraProject batchProject = null;
    private static MessageQueue.IdleHandler idleHandler;

    /**
     * Adds each non-null task and declares a dependency for each before-task name found in the
     * map. A task naming itself always throws; a missing name throws only in debuggable builds and
     * is otherwise skipped. Returns null for a null or empty map.
     */
    private static AuroraProject buildBatchProject() {
        if (taskMap != null) {
            if (taskMap.size() > 0) {
                AuroraProject.Builder builder = new AuroraProject.Builder("T4BatchAll");
                for (String name : taskMap.keySet()) {
                    AuroraTask task = taskMap.get(name);
                    if (task == null) {
                        continue;
                    }

                    builder.add(task);
                    if (task.beforeTaskNames() != null && task.beforeTaskNames().size() > 0) {
                        for (String taskName : task.beforeTaskNames()) {
                            if (taskName.equals(name)) {
                                throw new RuntimeException(taskName + " has itself as a depend task.");
                            }
                            if (taskMap.get(taskName) != null) {
                                builder.dependOn(taskMap.get(taskName));
                            } else {
                                if (AuroraAnchorsRuntime.isDebuggable()) {
                                    if (taskMap.get(taskName) == null) {
                                        throw new RuntimeException("t4BatchTaskMap 不存在该初始化任务【" +
                                                taskName + "】,请检查该初始化任务【" +
                                                name + "】的依赖关系");
                                    }
                                }
                            }
                        }
                    }
                }
                // Clearing here lets each map become a batch only once.
                taskMap.clear();
                return builder.build();
            }
        }
        return null;
    }

    static void startIdleBatch(Map<String, AuroraTask> taskMap) {
        if (AuroraAnchorsRuntime.isDebuggable()) {
            System.out.println("AuroraLogger>>>t4 batch 2 idle:" + taskMap);
        }
        if (taskMap == null || taskMap.size() == 0) {
            return;
        }
        AuroraT4Batch2IdleController.taskMap = taskMap;
        idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Builds on the first idle call or after the batch is used up; the second time the
                // map is empty, so this yields null.
                if (isBatchDone()) {
                    batchProject = buildBatchProject();
                }
                if (batchProject == null) {
                    idleHandler = null;
                    return false;
                }
                // 每次空闲只取一个任务执行
                List<AuroraTask> tasks = batchProject.getStartTask().getBehindTasks();
                Set<AuroraTask> newTasks = new HashSet<AuroraTask>(1);
                newTasks.add(tasks.get(0));
                AuroraProject project = buildIdleProject(newTasks);
                runProject(project);
                if (tasks.isEmpty()) {
                    idleHandler = null;
                }
                // True keeps the handler registered for the next idle moment; false removes it
                // from the queue.
                return !tasks.isEmpty();
            }
        };
        // Registers on the calling thread's queue, and runProject asserts the main thread, so this
        // must be called from the main thread.
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    private static AuroraProject buildIdleProject(Set<AuroraTask> ready) {
        if (ready == null || ready.isEmpty()) {
            return null;
        }

        AuroraProject idleProject = new AuroraProject.Builder("T4Batch2Idle").build();
        // Unlinking end from start leaves the project holding only the tasks moved in below.
        idleProject.getEndTask().removeDependence(idleProject.getStartTask());
        AuroraTask batchStart = batchProject.getStartTask();
        AuroraTask batchEnd = batchProject.getEndTask();

        List<AuroraTask> trip = new ArrayList<>(ready);

        int length = trip.size();
        //将直接依赖 batch start 的任务改挂到 idle project 的 start 上
        Set<AuroraTask> tasks = new HashSet<>();
        // Walks upward, appending dependencies to trip and raising length, until tasks that depend
        // directly on the batch start are found; these are detached and hung on the idle start.
        // Example: ready {A}, A depends on B, B on batch start: trip becomes [A, B] and B moves.
        for (int i = 0; i < length; i++) {
            AuroraTask task = trip.get(i);
            Set<AuroraTask> dependTasks = task.getDependTasks();
            if (dependTasks.contains(batchStart)) {
                task.removeDependence(batchStart);
                idleProject.getStartTask().behind(task);
                tasks.add(task);
            } else {
                for (AuroraTask dependTask : dependTasks) {
                    if (!trip.contains(dependTask)) {
                        trip.add(dependTask);
                        length++;
                    }
                }
            }
        }
        //将连到 batch end 的任务改连到 idle project 的 end 上
        trip = new ArrayList<>(tasks);
        length = trip.size();
        // Walks downward from the moved roots in the same way, relinking any task tied to the
        // batch end to the idle end; in the example B, then A, is visited and A's end link moves.
        for (int i = 0; i < length; i++) {
            AuroraTask task = trip.get(i);
            List<AuroraTask> behindTasks = task.getBehindTasks();
            if (behindTasks.contains(batchEnd)) {
                batchEnd.removeDependence(task);
                task.behind(idleProject.getEndTask());
            } else {
                for (AuroraTask behindTask : behindTasks) {
                    if (!trip.contains(behindTask)) {
                        trip.add(behindTask);
                        length++;
                    }
                }
            }
        }
        if (AuroraAnchorsRuntime.isDebuggable()) {
            System.out.println("AuroraLogger>>>t4 batch project: " + batchProject);
            System.out.println("AuroraLogger>>>t4 idle execute project: " + idleProject);
        }
        return idleProject;
    }

    /**
     * Also true before any batch has been built.
     */
    static boolean isBatchDone() {
        return batchProject == null
                || batchProject.getStartTask().getBehindTasks() == null
                || batchProject.getStartTask().getBehindTasks().isEmpty();
    }

    @MainThread
    private static void runProject(AuroraProject project) {
        // A call off the main thread fails this assert; a null project throws below.
        AuroraUtils.assertMainThread();
        if (project == null) {
            throw new RuntimeException("can no run a task that was null !");
        }
        project.start();
    }
}
