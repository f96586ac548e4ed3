/*
 * Both public methods funnel into write, which does nothing unless the static enabled flag is
 * true.
 */
package com.welsabex.support;

public final class DebugLog {

  public static boolean enabled = false;

  public static void logError(String tag, String msg) {
    write(tag, msg, 8, false);
  }

  public static void logInfo(String tag, String msg) {
    write(tag, msg, 4, false);
  }

  private static void write(String tag, String msg, int n, boolean b) {
    if (!enabled) return;
    StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
    // Frame 4 is counted from the top of the current stack, so adding a wrapper call shifts which
    // caller gets reported.
    StackTraceElement traceElement = traceElements[4];
    String log =
        "[" + traceElement.getFileName() + "(" + traceElement.getLineNumber() + ") " + traceElement.getMethodName()
            + "] ";
    log += msg;
  }
}
