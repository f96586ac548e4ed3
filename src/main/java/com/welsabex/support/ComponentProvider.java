/*
 * Contract for a named provider that reports whether it is supported and lists its enabled and
 * disabled component names.
 */
package com.welsabex.support;

import android.content.ComponentName;

import java.util.List;

public interface ComponentProvider {
	public abstract String getName();
	public abstract boolean isSupported();
	public abstract List<ComponentName> getEnabledComponents();
	public abstract List<ComponentName> getDisabledComponents();
}
