package com.welsabex.support;

import android.view.View;

/**
 * Callback for an action on a view.
 * 
 * 
 */
public interface ViewEventListener {

	/**
	 * 
	 * @param action
	 *            The action name.
	 * @param view
	 *            The view concerned.
	 */
	public void onViewEvent(String action, View view, int id, int count);
}
