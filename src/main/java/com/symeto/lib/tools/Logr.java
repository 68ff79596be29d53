/*
 * Writes debug logs under the fixed tag "mylog". The varargs overloads format with String.format
 * first, ds forwards to d, and dts adds a newline and the local time from ToolsUtil.
 */
package com.symeto.lib.tools;

import android.util.Log;

import java.util.Date;

/**
 * 简易日志工具，统一使用"mylog"标签输出调试日志。
 *
 */
public final class Logr {

    public static void d(String message) {
        Log.d("mylog", message);
    }

    public static void d(String message, Object... args) {
        d(String.format(message, args));
    }

    public static void ds(String message) {
        Logr.d(message);
    }

    public static void ds(String message, Object... args) {
        ds(String.format(message, args));
    }

    public static void dts(String message) {
        ds("\n"+ToolsUtil.getLocalDateTime(new Date())+":" + message);
    }
}
