/*
 * Static entry point that filters messages by a global level and sends them to logcat and, after
 * init, to a FileLogger, as the LogConfig flags allow. Before init, file output, feedback and
 * clearing are silently skipped.
 */
package cn.obvotor.logging;

import android.content.Context;
import android.util.Log;

public class Logger {
    /**
     * Starts at V; isLoggable asks this level whether a message's level is enabled.
     */
    private static LogLevel level = LogLevel.V;
    private static FileLogger fileLogger;

    public static void init(Context context) {
        fileLogger = new FileLogger(context);
    }

    public static void setLevel(LogLevel level) {
        Logger.level = level;
    }

    private static boolean isLoggable(LogLevel level) {
        return Logger.level.isEnabled(level);
    }

    public static void debug(String tag, String message) {
        if (isLoggable(LogLevel.D)) {
            if (LogConfig.enableLogcat) {
                Log.d(tag, message);
            }
            if (LogConfig.enableFile && null != fileLogger) {
                fileLogger.debug(tag, message);
            }
        }
    }

    public static void info(String tag,String message) {
        if (isLoggable(LogLevel.I)) {
            if (LogConfig.enableLogcat) {
                Log.i(tag, message);
            }
            if (LogConfig.enableFile && null != fileLogger) {
                // FileLogger.info takes the message first, hence the swapped order.
                fileLogger.info(message,tag);
            }
        }
    }

    public static void report(String tag,String message) {
        if (isLoggable(LogLevel.U)) {
            if (LogConfig.enableLogcat) {
                // Report-level messages use logcat's debug priority but take the feedback path in
                // the file logger.
                Log.d(tag, message);
            }
            if (LogConfig.enableFile && null != fileLogger) {
                fileLogger.feedback(tag, message);
            }
        }
    }

    public static void feedback(LogListener listener) {
        if (null != fileLogger) {
            fileLogger.requestFeedback(listener);
        }
    }

    public static void clearFeedback() {
        if (null != fileLogger) {
            fileLogger.clearFeedback();
        }
    }

}
