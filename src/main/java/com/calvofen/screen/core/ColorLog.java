package com.calvofen.screen.core;

import android.util.Log;

import java.util.Locale;

/**
 * Static wrapper over android.util.Log. A message is written only while enabled is true, and
 * syncLevel then sets level to defaultLevel.
 */
public class ColorLog {

    private static String tag = "ColorPhone";
    /**
     * Recomputed by syncLevel on every call, so a value assigned elsewhere does not last.
     */
    private static int level = -1;
    private static boolean enabled = false;
    /**
     * With 4, verbose (needs 0), debug (needs 1) and error (needs 4) all pass once enabled.
     */
    private static int defaultLevel = 4;
    private static boolean includeCaller = true;

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void verbose(String msg) {
        verbose(tag, msg);
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity
     *            where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity
     *            where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log. May be null.
     */
    public static void verbose(String tag, String msg, Throwable tr) {
        // syncLevel must run first because it refreshes level before the comparison reads it.
        if (syncLevel() && level >= 0) Log.v(tag, formatMessage(msg), tr);
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void debug(String msg) {
        debug(tag, msg);
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity
     *            where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity
     *            where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log. May be null.
     */
    public static void debug(String tag, String msg, Throwable tr) {
        if (syncLevel() && level >= 1) Log.d(tag, formatMessage(msg), tr);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void error(String msg) {
        error(tag, msg);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity
     *            where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param msg The message you would like logged.
     * @param tr An exception to log. May be null.
     */
    public static void error(String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity
     *            where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log. May be null.
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (syncLevel() && level >= 4) Log.e(tag, formatMessage(msg), tr);
    }

    // Sets the current level from the enabled flag; -1 means logging is off.
    private static boolean syncLevel() {
        if (enabled) {
            level = defaultLevel;
        } else {
            level = -1;
        }

        return enabled;
    }

    private static String formatMessage(String msg) {
        // With includeCaller false the message passes through unchanged and no stack trace is
        // built.
        if (!includeCaller) return msg;

        // A new Throwable is built for every logged message to capture the current stack.
        Throwable throwable = new Throwable();
        StackTraceElement[] stackTraceElements = throwable.fillInStackTrace().getStackTrace();
        // Both stay "<unknown>" if every frame belongs to ColorLog.
        String method = "<unknown>";
        String line = "<unknown>";

        for (int i = 0; i < stackTraceElements.length; i++) {
            String fullClassName = stackTraceElements[i].getClassName();
            // Strips the package, so "a.b.Foo" gives "Foo". With no dot, lastIndexOf returns -1
            // and the whole name is kept.
            String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
            if (!className.equals("ColorLog")) {
                method = className + "." + stackTraceElements[i].getMethodName();
                line = "" + stackTraceElements[i].getLineNumber();
                break;
            }
        }

        String format = "[%s:%s] %s";
        return String.format(Locale.CHINA, format, method, line, msg);
    }
}
