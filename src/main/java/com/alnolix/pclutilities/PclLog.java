package com.alnolix.pclutilities;

import android.content.Context;

import java.util.Date;

/**
 * The library's logging front: each call hands a log event to PclLogManager, which prints it to
 * logcat and passes it to the log listener.
 */
public final class PclLog {

    /**
     * Log levels, each with its android.util.Log priority.
     */
    public enum Level {
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR);

        private final int mValue;

        Level(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * One log event.
     */
    public static class Log {
        private final String mTag;
        private final Date mTimeStamp;
        private final Level mLevel;
        private final String mMessage;

        public Log(String tag, Date timeStamp, Level level, String message) {
            mTag = tag;
            mTimeStamp = timeStamp;
            mLevel = level;
            mMessage = message;
        }

        public String getTag() {
            return mTag;
        }

        public Date getTimeStamp() {
            return mTimeStamp;
        }

        public Level getLevel() {
            return mLevel;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    /**
     * Receives the log events on the log executor's thread. load() runs before each event and
     * remove() when the listener is replaced or the executor stops.
     */
    public abstract static class Listener {
        public abstract void onLogEvent(Log event) throws InterruptedException;

        void load() throws InterruptedException {
        }

        void remove() {
        }
    }

    private PclLog() {
    }

    public static void d(String tag, String format, Object... args) {
        log(Level.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Level.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Level.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Level.ERROR, tag, format, args);
    }

    public static void d(String tag, Throwable throwable) {
        log(Level.DEBUG, tag, throwable);
    }

    public static void i(String tag, Throwable throwable) {
        log(Level.INFO, tag, throwable);
    }

    public static void w(String tag, Throwable throwable) {
        log(Level.WARN, tag, throwable);
    }

    private static void log(Level level, String tag, String format, Object... args) {
        String message = (args == null || args.length == 0) ? format : String.format(format, args);
        PclLogManager.log(level, tag, message, new Date());
    }

    private static void log(Level level, String tag, Throwable throwable) {
        PclLogManager.log(level, tag, android.util.Log.getStackTraceString(throwable), new Date());
    }

    public static void setLog(boolean enable) {
        PclLogManager.setLog(enable);
    }

    public static boolean isLog() {
        return PclLogManager.isLog();
    }

    /**
     * @param path log folder; null means the app's external files folder
     */
    public static void setLogPath(Context context, String path) {
        PclLogManager.setLogPath(context, path);
    }

    public static String getLogPath() {
        return PclLogManager.getLogPath();
    }

    public static void setLogListener(Listener listener) {
        PclLogManager.setLogListener(listener);
    }

    public static Listener getLogListener() {
        return PclLogManager.getLogListener();
    }

    public static boolean isLogcat() {
        return PclLogManager.isLogcat();
    }

    /**
     * @param logcat true to dump the logs with logcat, false to write them with the file listener
     */
    public static void setLogcat(boolean logcat) {
        setLogListener(logcat ? new LogcatPclLogListener() : new FilePclLogListener());
    }
}
