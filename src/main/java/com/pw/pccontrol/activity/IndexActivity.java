package com.pw.pccontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pw.pccontrol.BaseActivity;
import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;

public class IndexActivity extends BaseActivity {
	private Handler handler;
	private Thread poller;

	/**
	 * startActivity, the transition and finish() run on the main thread. Calls from the polling
	 * thread are re-posted to the handler created in onCreate.
	 */
	private void startWhenReady(final Intent intent) {
		if (WpApplication.isMainThread()) {
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					startWhenReady(intent);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		handler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After a 1 s delay, a first start opens the guide. Otherwise MainActivity opens once the
		// app reports ready.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (prefs.getBoolean("is_first_start", true)) {
					startWhenReady(new Intent(IndexActivity.this, NavigationActivity.class));
				}
				else {
					if (app.isReady()) {
						startWhenReady(new Intent(IndexActivity.this, MainActivity.class));
					}
					else {
						poller = new Thread() {
							@Override
							public void run() {
								// Polls every 100 ms with no time limit. onPause interrupts it,
								// which ends polling; onResume starts it again.
								while (!app.isReady()) {
									try {
										Thread.sleep(100);
									}
									catch (InterruptedException e) {
										return;
									}
								}
								startWhenReady(new Intent(IndexActivity.this, MainActivity.class));
							}
						};
						poller.start();
					}
				}
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The launch or the poll queued by this resume is dropped; the next resume queues it again.
		handler.removeCallbacksAndMessages(null);
		if (poller != null) {
			poller.interrupt();
		}
	}

	@Override
	protected boolean hasToolbar() {
		return false;
	}
}
