/*
 * A CacheItem built with "mac" whose value is fetched from DeviceIds on every call, with any
 * exception turned into null.
 */
package com.welsabex.support;

import android.content.Context;

public class MacAddressInfo extends CacheItem {
	
	private Context context;

	public MacAddressInfo(Context context) {
		super("mac");
		this.context = context;
	}

	@Override
	public String getValue() {
		try {
			return DeviceIds.getMacAddress(context);
		} catch (Exception e) {}
		return null;
	}
}
