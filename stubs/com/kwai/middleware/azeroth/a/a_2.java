// Stand-in for the Kwai middleware Azeroth (config centre and app-info host of the player kit's engine): its background runner.
package com.kwai.middleware.azeroth.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void a(Runnable task) {
        EXECUTOR.execute(task);
    }
}
