/*
 * A callback that receives the changed IntSetting itself, so it can read values.
 */
package com.welsabex.support;

/**
 * Told when a setting changes.
 */
public interface PrefListener {

    void onSettingChanged(SettingsManager.IntSetting setting);
}
