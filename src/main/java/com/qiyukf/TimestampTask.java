/*
 * Runnable that records the wall-clock time of its latest run; getLastRunTime returns 0 until run
 * is first called.
 */
package com.qiyukf;

public class TimestampTask implements Runnable {

    /**
     * Volatile because run may write it on one thread while getLastRunTime reads it on another.
     */
    private volatile long lastRunTime = 0;

    public TimestampTask() {
        System.currentTimeMillis();
    }

    public long getLastRunTime() {
        return lastRunTime;
    }

    @Override
    public void run() {
        lastRunTime = System.currentTimeMillis();
    }
}
