/*
 * Runs posted tasks one after another on a single daemon thread fed by an unbounded queue. The
 * queue outlives the thread, so tasks left after stop() wait for the next run(). A thread keeps
 * looping only while it is still the one recorded in thread_, which is how stop() and a later
 * run() retire an old thread.
 */
package com.dorritor.global.models;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One background thread for file and download work (images). run() starts it (and returns at
 * once), stop() ends it; tasks posted while it is stopped wait until it runs again.
 */
public class IoThread {

    private static final IoThread instance_ = new IoThread();

    /** Wakes the thread up so it sees it has been stopped. */
    private static final Runnable WAKE_UP = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final BlockingQueue<Runnable> queue_ = new LinkedBlockingQueue<Runnable>();
    private Thread thread_;

    private IoThread() {
    }

    public static IoThread getInstance() {
        return instance_;
    }

    /** Starts the thread unless it runs already. */
    public synchronized void run() {
        if (thread_ != null && thread_.isAlive()) {
            return;
        }
        thread_ = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "IoThread");
        thread_.setDaemon(true);
        thread_.start();
    }

    /** Ends the thread after its current task and waits for it. */
    public void stop() throws InterruptedException {
        Thread t;
        synchronized (this) {
            t = thread_;
            // Cleared before the interrupt so the loop's isCurrent check fails and the thread
            // takes no further task.
            thread_ = null;
        }
        if (t != null) {
            // The queued no-op makes take() return even if the running task consumes the
            // interrupt; if it is never taken it stays queued and later runs as an empty task.
            queue_.add(WAKE_UP);
            t.interrupt();
            t.join();
        }
    }

    /** Queues a task. */
    public void post(Runnable task) {
        queue_.add(task);
    }

    private synchronized boolean isCurrent() {
        return thread_ == Thread.currentThread();
    }

    private void loop() {
        // Checked before each take, so after stop() only the task already running can finish.
        while (isCurrent()) {
            Runnable task;
            try {
                task = queue_.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                // A failing task is logged and the loop goes on; only an interrupted take() or
                // losing current status ends it.
                e.printStackTrace();
            }
        }
    }
}
