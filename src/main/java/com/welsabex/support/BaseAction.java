package com.welsabex.support;

/** A user action that opened a screen: its name and where it came from (reported by StatsReporter). */
public abstract class BaseAction {
    public abstract String getUrl();

    public abstract String getActionName();
}
