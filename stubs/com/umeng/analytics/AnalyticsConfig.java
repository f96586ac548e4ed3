/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (an outside SDK that no registry
 * serves): the wrapper type and version that a report names; plain Android, no wrapper.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static String mWrapperType = null;
    public static String mWrapperVersion = null;
}
