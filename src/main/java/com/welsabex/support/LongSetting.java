/*
 * A Long-valued setting that reads and writes its value through PrefsHelper, passing itself as the
 * setting.
 */
package com.welsabex.support;

public class LongSetting extends Setting<Long> {
	public LongSetting(String key, Long defValue) {
		super(key, defValue);
	}

	@Override
	public Long getValue() {
		return PrefsHelper.getLong(this);
	}

	@Override
	public void setValue(Long value) {
		PrefsHelper.putLong(this, value, false);
	}
}
