package com.drarolin.robot.sdk.base.log;

import android.util.Log;

/**
 * The SDK's log, handed on to {@link Log}.
 */
public class Logger {

    /**
     * Log a debug message
     *
     * @param tag the source of the message
     * @param msg the message
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Log an error message
     *
     * @param tag the source of the message
     * @param msg the message
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Log an error message with its cause
     *
     * @param tag the source of the message
     * @param msg the message
     * @param tr  the cause
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
