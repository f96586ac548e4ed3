/*
 * Keeps a map from each reachable endpoint to the time a probe last returned it, refreshed by a
 * background thread every 100 ms while started. Each pass probes the repository's endpoints,
 * stamps every endpoint the probe returns with the current time, and then drops entries older than
 * 5 seconds. findByName and containsName search a copy of the keys. startTimer and stopTimer
 * control the thread, and a thread that ends on an exception while started launches its
 * replacement.
 */
package com.welsabex.support;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConnectTestManager {
	private static ConnectTestManager instance;
	private ConnectTestTimer timer = null;
	private boolean started = false;

	/**
	 * The key is the endpoint and the value is the System.currentTimeMillis() of the last probe
	 * that returned it.
	 */
	public ConcurrentMap<ConnectionEndpoint, Long> lastSeenTimes = new ConcurrentHashMap();

	private class ConnectTestTimer extends Thread {
		private volatile boolean running = true;

		@Override
		public void run() {
			setName("TestConnectTimer");
			try {
				while (this.running) {
					List<ConnectionEndpoint> endpoints = EndpointRepository.getInstance().getEndpoints();
					if (endpoints != null && endpoints.size() > 0) {
						for (ConnectionEndpoint connectionEndpoint : ServerScanner.probe(endpoints)) {
							// Under the lock of findByName and containsName, so they never miss it in between.
							synchronized (ConnectTestManager.this) {
								// Removing before put replaces the key object as well as the time,
								// because put on an existing equal key keeps the old key.
								ConnectTestManager.this.lastSeenTimes.remove(connectionEndpoint);
								ConnectTestManager.this.lastSeenTimes.put(connectionEndpoint, Long.valueOf(System.currentTimeMillis()));
							}
						}
						// Drop endpoints that have not been seen for more than 5 seconds
						List<ConnectionEndpoint> noSeens = new ArrayList<>();
						// Iterates a copy of the entries and removes in a second loop; e.g. an
						// entry stamped 6000 ms ago is removed and one stamped 4000 ms ago stays.
						for (Map.Entry<ConnectionEndpoint, Long> lastSeenTimeEntry : new HashSet<>(ConnectTestManager.this.lastSeenTimes.entrySet())) {
							if (System.currentTimeMillis() - lastSeenTimeEntry.getValue().longValue() > 5000) {
								noSeens.add(lastSeenTimeEntry.getKey());
							}
						}
						for (ConnectionEndpoint noSeen : noSeens) {
							ConnectTestManager.this.lastSeenTimes.remove(noSeen);
						}
					}
					try {
						// An interrupt does not end the loop; only the running flag or an
						// exception does.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			} catch (Exception e) {
				// Marks this thread stopped, so that startTimer below replaces it.
				this.running = false;
			}
			// After stopTimer, started is false and no replacement starts; after an exception
			// while started, startTimer finds running false and creates a new thread.
			if (ConnectTestManager.this.started) {
				ConnectTestManager.this.startTimer();
			}
		}

		public void stopRunning() {
			this.running = false;
		}
	}

	private ConnectTestManager() {
	}

	public static ConnectTestManager getInstance() {
		if (instance == null) {
			instance = new ConnectTestManager();
		}
		return instance;
	}

	public synchronized ConnectionEndpoint findByName(String name) {
		if (TextUtil.isEmpty(name)) {
			return null;
		}
		for (ConnectionEndpoint endpoint : new HashSet<>(this.lastSeenTimes.keySet())) {
			if (name.equals(endpoint.getName())) {
				return endpoint;
			}
		}
		return null;
	}

	public synchronized boolean containsName(String name) {
		if (TextUtil.isEmpty(name)) {
			return false;
		}
		Iterator it = new HashSet<>(this.lastSeenTimes.keySet()).iterator();
		while (it.hasNext()) {
			if (name.equals(((ConnectionEndpoint) it.next()).getName())) {
				return true;
			}
		}
		return false;
	}

	public void startTimer() {
		// A new thread is made when none exists, the old one has died or it was told to stop;
		// otherwise the live thread is reused.
		if (this.timer == null || !this.timer.isAlive() || !this.timer.running) {
			this.timer = new ConnectTestTimer();
			this.timer.start();
		}
		this.started = true;
	}

	public void stopTimer() {
		if (this.timer != null) {
			this.timer.stopRunning();
			// The old thread stops at its next check of the flag, after its current pass and
			// sleep, not at once.
			this.timer = null;
		}
		this.started = false;
	}
}
