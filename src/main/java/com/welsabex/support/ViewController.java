/*
 * Contract for something that can be refreshed and exposes its state as a RecordSink.
 */
package com.welsabex.support;

public interface ViewController {
	public abstract void refresh();
	public abstract RecordSink getState();
}
