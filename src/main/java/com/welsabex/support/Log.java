/*
 * Static logging helpers, switched by the enabled flag, that all end in four print methods taking
 * a tag, a message and a throwable. When the message contains a percent sign, the argument-list
 * overloads format it with java.util.Formatter under the default tag. Otherwise they treat the
 * message as the tag and the first argument as the text. Any failure during this routing is passed
 * to info(Throwable).
 */
package com.welsabex.support;

import java.util.Formatter;

public class Log {
    /**
     * Static and unset, so false until set. The print methods act only when this is true and a
     * throwable is given.
     */
    public static boolean enabled;
    private static String TAG = "MobclickAgent";
    public static void info(String str){
        printInfo(TAG,str, null);
    }
    /**
     * Builds the throwable's text, adds the message in brackets when one is given, then appends
     * one indented line per stack frame.
     */
    public static void printWarning(String str, String str2, Throwable th) {
        if (enabled && th != null) {
            try {
                String str3;
                if (str2 != null) {
                    str3 = th.toString() + ":  [" + str2 + "]";
                } else {
                    str3 = th.toString();
                }
                for (StackTraceElement stackTraceElement : th.getStackTrace()) {
                    str3 = str3 + "\n        at  " + stackTraceElement.toString();
                }
            } catch (Throwable unused) {
            }
        }
    }

    public static void warning(String str){
        printWarning(TAG,str, null);
    }

    public static void verbose(String str){
        printVerbose(TAG,str,null);
    }

    /**
     * Builds the same text as printWarning.
     */
    public static void printInfo(String str, String str2, Throwable th) {
        if (enabled && th != null) {
            try {
                String str3;
                if (str2 != null) {
                    str3 = th.toString() + ":  [" + str2 + "]";
                } else {
                    str3 = th.toString();
                }
                for (StackTraceElement stackTraceElement : th.getStackTrace()) {
                    str3 = str3 + "\n        at  " + stackTraceElement.toString();
                }

            } catch (Throwable unused) {
            }
        }
    }

    public static void info(Throwable th) {
        printInfo(TAG, null, th);
    }

    /**
     * Builds the same text as printWarning.
     */
    public static void printVerbose(String str, String str2, Throwable th) {
        if (enabled && th != null) {
            try {
                String str3;
                if (str2 != null) {
                    str3 = th.toString() + ":  [" + str2 + "]";
                } else {
                    str3 = th.toString();
                }
                for (StackTraceElement stackTraceElement : th.getStackTrace()) {
                    str3 = str3 + "\n        at  " + stackTraceElement.toString();
                }
            } catch (Throwable unused) {
            }
        }
    }


    public static void error(String str){
       printError(TAG,str, null);
    }

    public static void error(String str, Throwable th){
        printError(TAG,str, th);
    }

    /**
     * Example: error("x=%d", 5) formats to x=5 under the default tag, while error("net", "down")
     * uses net as the tag and down as the message.
     */
    public static void error(String str, Object... objArr) {
        try {
            String str1 = "";
            if (str.contains("%")) {
               String formatter = new Formatter().format(str, objArr).toString();
                printError(TAG,formatter, null);
            } else {
                // A non-String first argument throws ClassCastException, and an empty argument
                // array throws ArrayIndexOutOfBoundsException. The catch below handles both.
                printError(str, objArr != null ? (String) objArr[0] : str1, null);
            }
        } catch (Throwable th2) {
            // Formatting errors, such as a pattern that does not match its arguments, are logged
            // through info instead of being thrown.
            info(th2);
        }
    }

    public static void info(String str, Throwable th){
        printInfo(TAG, str, th);
    }

    /**
     * Builds the same text as printWarning.
     */
    public static void printError(String str, String str2, Throwable th){
        if (enabled && th != null) {
            try {
                String str3;
                if (str2 != null) {
                    str3 = th.toString() + ":  [" + str2 + "]";
                } else {
                    str3 = th.toString();
                }
                for (StackTraceElement stackTraceElement : th.getStackTrace()) {
                    str3 = str3 + "\n        at  " + stackTraceElement.toString();
                }
            } catch (Throwable unused) {
            }
        }
    }
    /**
     * Same routing as error(String, Object...), ending in printInfo.
     */
    public static void info(String str, Object... objArr){
        try {
            String str1 = "";
            if (str.contains("%")) {
                String formatter = new Formatter().format(str, objArr).toString();
               printInfo(TAG,formatter, null);
            } else {
                printInfo(str, objArr != null ? (String) objArr[0] : str1, null);
            }
        } catch (Throwable th2) {
            info(th2);
        }
    }

    /**
     * Same routing again, ending in printWarning.
     */
    public static void warning(String str, Object... objArr){
        try {
            String str1 = "";
            if (str.contains("%")) {
                String formatter = new Formatter().format(str, objArr).toString();
                printWarning(TAG,formatter, null);
            } else {
               printWarning(str, objArr != null ? (String) objArr[0] : str1, null);
            }
        } catch (Throwable th2) {
        info(th2);
        }

    }
}
