package com.welsabex.support;

/**
 * Boolean setting whose reads and writes both go through PrefsHelper.
 */
public class BooleanSetting extends Setting<Boolean> {
    public BooleanSetting(String key, Boolean defValue) {
        super(key, defValue);
    }

    @Override
    public Boolean getValue() {
        return PrefsHelper.getBoolean(key, defValue);
    }

    @Override
    public void setValue(Boolean value) {
        PrefsHelper.put(key, value);
    }
}
