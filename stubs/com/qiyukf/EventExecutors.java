// Stand-in for the Qiyu SDK's executor helpers: hands a task to an executor.
package com.qiyukf;

public class EventExecutors {
    public static void execute(EventExecutor executor, Runnable task) {
        executor.execute(task);
    }
}
