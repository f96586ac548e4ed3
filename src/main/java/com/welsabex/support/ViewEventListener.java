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
	 * @param Action
	 *            The action name.
	 * @param view
	 *            The view concerned.
	 */
	public void onViewEvent(String Action, View view, int id, int count);
}
