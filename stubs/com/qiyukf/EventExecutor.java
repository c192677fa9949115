// Stand-in for the Qiyu SDK's event executor: runs tasks one after another on its own (daemon) thread.
package com.qiyukf;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventExecutor {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "EventExecutor");
        t.setDaemon(true);
        return t;
    });

    public void execute(Runnable task) {
        thread.execute(task);
    }
}
