package com.meituan.mtwebkit.internal.task;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * One step of a task stream. A task runs once, the first time its result is asked for
 * ({@link #getResult()}, which waits for it), either by {@link #execute()} or, for a task that
 * answers later, by {@link #executeAsync(TaskCallback)}. The fields marked {@link Depend} are the
 * tasks it depends on: one task of each type per stream, made when the first task of the stream
 * is made, and run when asked for.
 */
public abstract class StreamTask<T> {
    /** The stream whose tasks are being made on this thread, while its first task is made. */
    private static final ThreadLocal<Map<Class<?>, StreamTask<?>>> making = new ThreadLocal<>();
    private final Object lock = new Object();
    private boolean done;
    private T result;
    private Throwable error;

    protected StreamTask() {
        Map<Class<?>, StreamTask<?>> stream = making.get();
        boolean first = stream == null;
        if (first) {
            stream = new HashMap<>();
            making.set(stream);
        }
        try {
            stream.put(getClass(), this);
            for (Class<?> type = getClass(); type != StreamTask.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Depend.class)) {
                        StreamTask<?> task = stream.get(field.getType());
                        if (task == null) {
                            task = (StreamTask<?>) field.getType().getDeclaredConstructor().newInstance();
                        }
                        field.setAccessible(true);
                        field.set(this, task);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make the tasks " + getClass().getSimpleName() + " depends on", e);
        } finally {
            if (first) {
                making.remove();
            }
        }
    }

    protected T execute() throws Throwable {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no execute");
    }

    protected void executeAsync(TaskCallback<T> callback) throws TaskException, InterruptedException {
        try {
            callback.onSuccess(execute());
        } catch (TaskException | InterruptedException e) {
            throw e;
        } catch (Throwable e) {
            callback.onFailure(e);
        }
    }

    /**
     * The task's result, running it first if it has not run yet; its failure as a TaskException.
     */
    public T getResult() throws TaskException {
        synchronized (lock) {
            if (!done) {
                run();
                done = true;
            }
            if (error != null) {
                throw error instanceof TaskException ? (TaskException) error
                        : new TaskException(getClass().getSimpleName() + " failed", error);
            }
            return result;
        }
    }

    private void run() {
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            executeAsync(new TaskCallback<T>() {
                @Override
                public void onSuccess(T value) {
                    result = value;
                    latch.countDown();
                }

                @Override
                public void onFailure(Throwable e) {
                    error = e;
                    latch.countDown();
                }
            });
            latch.await();
        } catch (Throwable e) {
            error = e;
        }
    }
}
