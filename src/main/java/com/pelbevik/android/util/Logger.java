/*
 * Wraps android.util.Log so that each logger tags its output with the simple name of the class
 * passed to getLogger and filters by showLogLevel. Every getLogger call builds a new instance, so
 * a level set on one logger leaves the others untouched. Each logger starts at level 0, which lets
 * all levels through.
 */
package com.pelbevik.android.util;

/**
 * 日志输出工具, 按 showLogLevel 过滤 info/debug/warn/error.
 */
public class Logger {

    private static boolean isAndroid = true;

    /**
     * 输出哪些等级的日志
     */
    private int showLogLevel = 0;// 0---输出所有，1---只输出Info, 2---只输出Debug,
    // 3---只输出Warn, 4---只输出Error.

    private Class clz = null;

    private Logger(Class clz) {
        super();
        this.clz = clz;
    }

    private Logger logger = null;

    public static synchronized Logger getLogger(Class clz) {
        return new Logger(clz);
    }

    /**
     * The "" + message concatenation turns a null message into the text "null" instead of passing
     * null to Log.
     */
    public void info(String message) {
        if (showLogLevel == 0 || showLogLevel == 1)
            android.util.Log.i(this.clz.getSimpleName(), "" + message);
    }

    public void debug(String message) {
        if (showLogLevel == 0 || showLogLevel == 2)
            android.util.Log.d(this.clz.getSimpleName(), "" + message);
    }

    public void warn(String message) {
        if (showLogLevel == 0 || showLogLevel == 3)
            android.util.Log.w(this.clz.getSimpleName(), "" + message);
    }

    public void error(String message) {
        if (showLogLevel == 0 || showLogLevel == 4)
            android.util.Log.e(this.clz.getSimpleName(), "" + message);
    }

    /**
     * Writes only e.getMessage() to the error log, under the same level filter as error(String).
     */
    public void error(Exception e, Throwable cause) {
        if (showLogLevel == 0 || showLogLevel == 4)
            android.util.Log.e(this.clz.getSimpleName(), "" + e.getMessage());
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public boolean isDebugEnabled() {
        return true;
    }

    public static void setAndroid(boolean isAd) {
        isAndroid = isAd;
    }

    /**
     * 设置日志等级
     *
     * @param showLogLevel 0---输出所有，1---只输出Info, 2---只输出Debug, 3---只输出Warn, 4---只输出Error.
     */
    public void setShowLogLevel(int showLogLevel) {
        // The level is not a threshold: a non-zero value selects exactly one level. For example, 3
        // passes only warn, and any value outside 0 to 4 silences every output method.
        this.showLogLevel = showLogLevel;
    }

}
