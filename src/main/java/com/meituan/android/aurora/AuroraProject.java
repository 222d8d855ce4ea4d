package com.meituan.android.aurora;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * A graph of init tasks between an empty start task and an empty end task: each added task waits
 * for the start (or for the tasks it depends on), and the end waits for the tasks nothing else
 * waits for. {@link #start()} runs the start task; Aurora then dispatches each task once the tasks
 * it depends on have finished.
 */
class AuroraProject {

    private final String name;
    private final AuroraTask startTask;
    private final AuroraTask endTask;

    private AuroraProject(String name) {
        this.name = name;
        this.startTask = new EmptyTask(name + "_start");
        this.endTask = new EmptyTask(name + "_end");
        startTask.behind(endTask);
    }

    AuroraTask getStartTask() {
        return startTask;
    }

    AuroraTask getEndTask() {
        return endTask;
    }

    void start() {
        startTask.run();
    }

    @Override
    public String toString() {
        return "AuroraProject{" + name + ", start=" + startTask.getBehindTasks() + ", end=" + endTask.getDependTasks() + "}";
    }

    static class Builder {
        private final AuroraProject project;
        private AuroraTask current;

        Builder(String name) {
            project = new AuroraProject(name);
        }

        /**
         * Adds a task behind the start and before the end.
         */
        Builder add(@NonNull AuroraTask task) {
            project.endTask.removeDependence(project.startTask);
            project.startTask.behind(task);
            task.behind(project.endTask);
            current = task;
            return this;
        }

        /**
         * The task added last waits for {@code task} instead of the start; {@code task} no longer
         * ends the graph.
         */
        Builder dependOn(@NonNull AuroraTask task) {
            if (current == null || task == current) {
                return this;
            }
            current.removeDependence(project.startTask);
            task.behind(current);
            project.endTask.removeDependence(task);
            return this;
        }

        AuroraProject build() {
            return project;
        }
    }

    private static class EmptyTask extends AuroraTask {
        EmptyTask(String id) {
            super(id);
        }

        @Override
        public void execute(Application application) {
        }
    }
}
