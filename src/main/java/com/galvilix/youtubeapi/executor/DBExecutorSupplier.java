/*
 * Lazily builds one shared fixed thread pool for short background work; the synchronized
 * getInstance keeps concurrent first calls from creating two pools.
 */
package com.galvilix.youtubeapi.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DBExecutorSupplier {

    private static DBExecutorSupplier instance;

    private final Executor lightWeightBackgroundTasks;

    public static synchronized DBExecutorSupplier getInstance() {
        if (instance == null) {
            instance = new DBExecutorSupplier();
        }
        return instance;
    }

    private DBExecutorSupplier() {
        // The pool size is the core count but never below two: one core gives 2 threads, eight
        // cores give 8.
        lightWeightBackgroundTasks = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }

    public Executor forLightWeightBackgroundTasks() {
        return lightWeightBackgroundTasks;
    }
}
