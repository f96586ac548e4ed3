package com.pw.pccontrol.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pw.pccontrol.BaseActivity;
import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.FileTasksManager;
import com.welsabex.support.FileItem;
import com.welsabex.support.NetworkState;
import com.welsabex.support.SpeedUtils;
import com.welsabex.support.UploadTaskDao;

/**
 * Manage downloading, uploading tasks
 */
public class FileTasksManagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Hosts the three task pages in a ViewPager. While resumed, it refreshes the toolbar subtitle
	 * and the tab counts once per second.
	 */
	private ImageView downloadingTabIndicator;
	private ImageView uploadingTabIndicator;
	private ImageView finishedTabIndicator;

	private View tabsView;
	private TextView downloadingCountText;
	private TextView uploadingCountText;
	private TextView finishedCountText;

	private int currentPage = 0;
	private Handler handler;
	private ViewPager viewPager;
	private TasksPagerAdapter pagerAdapter;
	private RefreshTask refreshTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasks);
		getToolbar().setSubtitleTextAppearance(this, R.style.Toolbar_SubTitleText);
		
		handler = new Handler();

		viewPager = (ViewPager) findViewById(R.id.tasks_pager);
		pagerAdapter = new TasksPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// The margin between pages is 8 px, filled by the drawable below.
		viewPager.setPageMargin(8);
		// Set a drawable to fill the margin
		viewPager.setPageMarginDrawable(R.drawable.pane_bg);

		tabsView = findViewById(R.id.subtitle_bar);
		downloadingTabIndicator = (ImageView) tabsView.findViewById(R.id.downloading_tab_indicator);
		uploadingTabIndicator = (ImageView) tabsView.findViewById(R.id.uploading_tab_indicator);
		finishedTabIndicator = (ImageView) tabsView.findViewById(R.id.finished_tab_indicator);
		downloadingCountText = (TextView) tabsView.findViewById(R.id.downloading_tasks_count);
		finishedCountText = (TextView) tabsView.findViewById(R.id.finished_tasks_count);
		uploadingCountText = (TextView) tabsView.findViewById(R.id.uploading_tasks_count);

		downloadingCountText.setText(getString(R.string.task_count_tip, FileTasksManager.getInstance().getDownloadTaskCount()));
		// Starts at 0. The first refresh tick replaces it.
		finishedCountText.setText(getString(R.string.task_finished_count_tip, 0));
		uploadingCountText.setText(getString(2131493186, FileTasksManager.getInstance().getDownloadRecordCount() + FileTasksManager.getInstance().getUploadRecordCount()));
	}

	public void onTabClick(View v) {
		switch (v.getId()) {
			case R.id.downloading_tasks_count:
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.finished_tasks_count:
				viewPager.setCurrentItem(1, false);
				break;
			case R.id.uploading_tasks_count:
				viewPager.setCurrentItem(2, false);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Leaving a page closes every open action mode, so no contextual bar acts on a page that
		// is no longer shown.
		pagerAdapter.exitAllActionModes();
		updateTabIndicators(position);
		// currentPage chooses which fragment refreshCurrentFragment updates.
		currentPage = position;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (refreshTask != null) {
			// stop() only sets a flag. The run already queued on the handler sees it and does not
			// post again.
			refreshTask.stop();
			refreshTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		updateTabIndicators(viewPager.getCurrentItem());
		// A recreated pager comes back on its saved page without calling onPageSelected.
		currentPage = viewPager.getCurrentItem();
		
		// Any previous loop is stopped first, so only one loop posts to the handler at a time.
		if (refreshTask != null) {
			refreshTask.stop();
			refreshTask = null;
		}
		
		refreshTask = new RefreshTask();
		// The first tick runs synchronously on the main thread. Later ticks are posted every 1000
		// ms.
		refreshTask.run();
	}

	private void updateTabIndicators(int page) {
		// The indicators are found in onCreate. This guard covers a call made before they exist.
		if (downloadingTabIndicator == null || uploadingTabIndicator == null || finishedTabIndicator == null) {
			return;
		}
		downloadingTabIndicator.setVisibility(page == 0 ? View.VISIBLE : View.INVISIBLE);
		uploadingTabIndicator.setVisibility(page == 1 ? View.VISIBLE : View.INVISIBLE);
		finishedTabIndicator.setVisibility(page == 2 ? View.VISIBLE : View.INVISIBLE);
	}

	private class TasksPagerAdapter extends FragmentPagerAdapter {
		private DownloadingTasksFragment downloadingFragment;
		private UploadingTasksFragment uploadingFragment;
		private FinishedTasksFragment finishedFragment;

		public TasksPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Creates a page's fragment. instantiateItem records it, and also a fragment that the
		 * FragmentManager restores without calling getItem; the null checks below skip a page not
		 * made yet.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					downloadingFragment = new DownloadingTasksFragment();
					return downloadingFragment;
				case 1:
					uploadingFragment = new UploadingTasksFragment();
					return uploadingFragment;
				case 2:
					finishedFragment = new FinishedTasksFragment();
					return finishedFragment;
				default:
					// This returns whatever the downloading field holds, which is null if page 0
					// was never made or restored.
					return downloadingFragment;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
				case 0:
					downloadingFragment = (DownloadingTasksFragment) fragment;
					break;
				case 1:
					uploadingFragment = (UploadingTasksFragment) fragment;
					break;
				case 2:
					finishedFragment = (FinishedTasksFragment) fragment;
					break;
			}
			return fragment;
		}

		public void refreshCurrentFragment() {
			switch (currentPage) {
				case 0:
					if (downloadingFragment != null) {
						downloadingFragment.refreshEmptyView();
					}
					break;
				case 1:
					if (uploadingFragment != null) {
						uploadingFragment.updateEmptyView();
					}
					break;
				case 2:
					if (finishedFragment != null) {
						finishedFragment.refreshEmptyView();
					}
					break;
			}
		}

		public void exitAllActionModes() {
			if (downloadingFragment != null) {
				downloadingFragment.finishActionMode();
			}
			if (uploadingFragment != null) {
				uploadingFragment.finishActionMode();
			}
			if (finishedFragment != null) {
				finishedFragment.finishActionMode();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * A self-rescheduling tick that updates the subtitle, the tab counts and the visible page
	 * until stopped.
	 */
	private class RefreshTask implements Runnable {
		private boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {
					// Defaults to true when the preference has never been set.
					boolean onlyWifi = WpApplication.getInstance().prefs.getBoolean("task_only_wifi", true);
					String showText;
					// Subtitle priority: offline (preference false), no Wi-Fi (preference true),
					// transfer speeds if enabled, otherwise the download count.
					if (!onlyWifi && !NetworkState.isAnyConnected()) {
						showText = getString(R.string.task_tab_hint_offline, FileTasksManager.getInstance().getDownloadTaskCount());
					}
					else if (onlyWifi && !NetworkState.isWifiConnected()) {
						showText = getString(R.string.task_tab_hint_no_wifi, FileTasksManager.getInstance().getDownloadTaskCount());
					}
					else if (SpeedUtils.isSpeedVisible()) {
						String downloadSpeed = FileItem.formatSize(FileTasksManager.getInstance().getTotalDownloadSpeed()) + getString(R.string.speed_unit);
						String uploadSpeed = FileItem.formatSize(FileTasksManager.getInstance().getTotalUploadSpeed()) + getString(R.string.speed_unit);
						showText = getString(R.string.task_tab_sub_hint_speed, downloadSpeed, uploadSpeed);
					}
					else {
						showText = getString(R.string.task_tab_hint_downloading, FileTasksManager.getInstance().getDownloadTaskCount());
					}
					getToolbar().setSubtitle(showText);	

					downloadingCountText.setText(getString(R.string.task_count_tip, FileTasksManager.getInstance().getDownloadTaskCount()));
					finishedCountText.setText(getString(R.string.task_finished_count_tip, UploadTaskDao.getInstance().getUnfinishedTasks().size()));
					uploadingCountText.setText(getString(2131493186, FileTasksManager.getInstance().getDownloadRecordCount() + FileTasksManager.getInstance().getUploadRecordCount()));
					pagerAdapter.refreshCurrentFragment();
				}
				catch (Exception e) {
					
				}
				// The repost sits outside the try, so a tick that throws still schedules the next
				// one.
				handler.postDelayed(this, 1000);
			}
		}

		public void stop() {
			running = false;
		}
	}
}
