package com.alnolix.pclutilities;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Log management : log with asynchronous listener. Logs are dropped when
 * 100 logging tasks are already pending.
 */
class PclLogManager {

    /**
     * Log activation. By default it's off.
     */
    private static AtomicBoolean mLog = new AtomicBoolean(false);

    /**
     * Reference to the log destination file.
     */
    private static AtomicReference<String> mPath = new AtomicReference<String>(null);

    /**
     * Reference to the log listener.
     */
    private static AtomicReference<PclLog.Listener> mListener = new AtomicReference<PclLog.Listener>(null);

    /**
     * Executor service for PclLog.
     */
    private static AtomicReference<ExecutorService> mExecutorService = new AtomicReference<ExecutorService>(null);

    /**
     * Current number of pending logging tasks.
     */
    private static AtomicInteger mTaskCounter = new AtomicInteger(0);

    /**
     * Maximum number of unwritten logging tasks.
     */
    private static final int TASK_MAX = 100;

    /**
     * Logcat tag.
     */
    private static final String TAG = "PCLLogManager";


    /**
     * Activate or deactivate log.
     *
     * @param enable true to activate log
     */
    static void setLog(boolean enable) {
        mLog.set(enable);
    }


    /**
     * Indicates whether the Log mode is activated or not.
     *
     * @return true if log mode is activated.
     */
    static boolean isLog() {
        return mLog.get();
    }


    /**
     * Set a log listener.
     *
     * @param listener log listener
     */
    static void setLogListener(PclLog.Listener listener) {
        runSetListenerTask(getExecutorService(), listener);
    }


    /**
     * Get log listener.
     *
     * @return log listener
     */
    static PclLog.Listener getLogListener() {
        return mListener.get();
    }


    /**
     * Indicates whether logs are dumped with logcat.
     *
     * @return true if the current listener is a logcat listener
     */
    static boolean isLogcat() {
        return (mListener.get() instanceof LogcatPclLogListener);
    }

    /**
     * Set log path.
     *
     * @param path log path
     */
    static void setLogPath(Context context, String path) {
        final String logPath = (path == null) ? context.getExternalFilesDir(null).getAbsolutePath() : path;
        runSetPathTask(getExecutorService(), logPath);
    }


    /**
     * Get log path.
     *
     * @return log path
     */
    static String getLogPath() {
        return mPath.get();
    }


    /**
     * Singleton hidden constructor.
     */
    private PclLogManager() {
        // do nothing
    }

    /**
     * Get the executor service. If it doesn't exist, creates it.
     *
     * @return the singleton instance of ExecutorService for the PclLog based
     * on a SingleThreadExecutor.
     */
    private static synchronized ExecutorService getExecutorService() {
        // A shut-down executor is replaced, so logging after waitForLog() has stopped the service
        // starts a fresh single-thread executor.
        if ((mExecutorService.get() == null) || mExecutorService.get().isShutdown()) {
            mExecutorService.set(Executors.newSingleThreadExecutor());
        }
        return mExecutorService.get();
    }

    /**
     * Log task operation.
     *
     * @param level     log level
     * @param tag       log tag
     * @param message   log message
     * @param timeStamp log timestamp
     * @return true if the log task is submitted, false if log is off or too many tasks are pending
     */
    static boolean log(PclLog.Level level, String tag, String message, Date timeStamp) {
        // With logging off, the message is neither printed to logcat nor passed to the listener.
        if (isLog()) {
            final PclLog.Log log = new PclLog.Log(tag, timeStamp, level,
                    message);
            return runLogTask(getExecutorService(), log);
        }
        return false;
    }


    /**
     * Launch the log task to execute into the executor service. Ignore the log
     * request if too many waiting task are waiting.
     *
     * @param executorService log service executor
     * @param log             object to log
     * @return true if the task is submitted
     */
    private static boolean runLogTask(final ExecutorService executorService, final PclLog.Log log) {
        // The check and the increment are separate steps, so concurrent callers can push the count
        // a little past TASK_MAX. A dropped log is not printed to logcat either.
        if ((executorService != null) && (mTaskCounter.get() < TASK_MAX)) {

            mTaskCounter.incrementAndGet();

            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {

                        // Use TAG to print in logcat
                        android.util.Log.println(log.getLevel().getValue(), log.getTag(), log.getMessage());

                        // Get the listener once for the whole task
                        PclLog.Listener listener = mListener.get();

                        try {
                            if (listener != null) {
                                try {
                                    listener.load();
                                    listener.onLogEvent(log);
                                } catch (RuntimeException e) {
                                    // An unchecked failure of the listener still lets the count
                                    // go down below.
                                    android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
                                }
                            }

                            // The task that empties the queue waits inside waitForLog() on the
                            // executor thread. Any task queued meanwhile raises the count, and the
                            // wait returns within 100 ms.
                            if (mTaskCounter.decrementAndGet() <= 0) {
                                // Reset to 0 so the count never stays negative.
                                mTaskCounter.set(0);
                                waitForLog();
                            }

                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
                            // Only reached via listener.load() or onLogEvent(), so listener is
                            // non-null here.
                            listener.remove();
                            mTaskCounter.set(0);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
                // A rejected task never runs, so its increment is undone here; the method still
                // returns true.
                mTaskCounter.decrementAndGet();
            }
            return true;
        }
        return false;
    }


    /**
     * Launch the set path task to execute into the executor service.
     *
     * @param executorService set path service executor
     * @param path            of log to set
     * @return true if the task is submitted
     */
    private static boolean runSetPathTask(final ExecutorService executorService, final String path) {
        // mTaskCounter is final in practice and never null. Unlike log tasks, path and listener
        // tasks ignore TASK_MAX and are never dropped.
        if ((executorService != null) && (mTaskCounter != null)) {

            mTaskCounter.incrementAndGet();

            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {

                        mPath.set(path);

                        PclLog.Listener listener = mListener.get();

                        if (listener instanceof FilePclLogListener) {
                            ((FilePclLogListener) listener).setPath(path);
                        }

                        if (mTaskCounter.decrementAndGet() <= 0) {
                            mTaskCounter.set(0);
                            waitForLog();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
                mTaskCounter.decrementAndGet();
            }
            return true;
        }
        return false;
    }


    /**
     * Launch the set listener task to execute into the executor service.
     *
     * @param executorService set listener service executor
     * @param listener        log listener to set
     * @return true if the task is submitted
     */
    private static boolean runSetListenerTask(final ExecutorService executorService, final PclLog.Listener listener) {

        if (executorService != null) {

            mTaskCounter.incrementAndGet();

            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {

                        if (listener instanceof FilePclLogListener) {
                            ((FilePclLogListener) listener).setPath(mPath.get());
                        }

                        // The single-thread executor runs tasks one at a time, so the old listener
                        // is removed only after no log task is still using it.
                        PclLog.Listener oldListener = mListener.getAndSet(listener);

                        if (oldListener != null) {
                            oldListener.remove();
                        }

                        if (mTaskCounter.decrementAndGet() <= 0) {
                            mTaskCounter.set(0);
                            waitForLog();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                android.util.Log.e(TAG, android.util.Log.getStackTraceString(e));
                mTaskCounter.decrementAndGet();
            }
            return true;
        }
        return false;
    }


    /**
     * Wait before logging to handle log bursts. If no task arrives within the
     * waiting time, the listener is removed and the executor is shut down.
     */
    private static void waitForLog() {

        try {

            int i = 0;

            int counter = 0;

            // Polls 100 times at 100 ms intervals, so about 10 s with no new task passes before
            // the service stops.
            while (i < 100) {
                Thread.sleep(100);
                counter = mTaskCounter.get();
                if (counter > 0) {
                    return;
                }
                i++;
            }

            if (counter <= 0) {
                // Cleared before shutdown so the next getExecutorService() call creates a new
                // executor instead of reusing this one.
                final ExecutorService executorService = mExecutorService.getAndSet(null);
                android.util.Log.v(TAG, "Stopping");
                if (executorService != null) {
                    // Submitted before shutdown() so listener removal still runs. Tasks submitted
                    // to this executor afterwards are rejected, and their logs are lost.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            PclLog.Listener listener = mListener.get();
                            if (listener != null) {
                                listener.remove();
                            }
                        }
                    });
                    executorService.shutdown();
                }
            }

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
        }
    }

}
