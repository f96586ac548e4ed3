/*
 * Runs the main screen: a list of PCs from the endpoint repository and a LAN scan, with a
 * long-press menu to connect, schedule a power command, browse files, rename or add an entry.
 * While the activity is resumed, a RefreshTask reposts itself every second on the handler. Each
 * pass refreshes the list from ConnectTestManager's last-seen map and starts a ScanThread once
 * five seconds have passed. Network actions run on background threads and report through
 * MessageHandler message codes, which show toasts or dialogs. The long-pressed row sets the shared
 * selected, selectedName and alias, and each action records pendingAction so Retry or a successful
 * rename can rerun it.
 */
package com.pw.pccontrol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pw.pccontrol.BaseActivity;
import com.pw.pccontrol.R;
import com.pw.pccontrol.ServerRegistry;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.FileTasksManager;
import com.welsabex.support.AccessException;
import com.welsabex.support.ConnectTestManager;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.DateFormatUtil;
import com.welsabex.support.EndpointRepository;
import com.welsabex.support.ErrorCodeException;
import com.welsabex.support.FileRepository;
import com.welsabex.support.FileServerClient;
import com.welsabex.support.HostValidator;
import com.welsabex.support.IoException;
import com.welsabex.support.KeyboardUtil;
import com.welsabex.support.LicenseManager;
import com.welsabex.support.NetworkState;
import com.welsabex.support.ServerListView;
import com.welsabex.support.ServerScanner;
import com.welsabex.support.ServerSession;
import com.welsabex.support.ServerUploadTask;
import com.welsabex.support.TextHelper;
import com.welsabex.support.UpdateHelper;
import com.welsabex.support.activity.AboutActivity;
import com.welsabex.support.activity.WechatSubscriptionActivity;
import com.welsabex.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Shared by connect, schedule and file browsing. It is indeterminate and not cancelable, so
	 * each path must dismiss it itself.
	 */
	private ProgressDialog progressDialog2;
	private ServerListView listAdapter;
	private ViewGroup listContainer;
	private String selectedName;// 列表项选中后的名字
	private ConnectionEndpoint selected;// the long-pressed row's PC (one added by address has no name yet)
	private Handler handler;
	/**
	 * Static so the static MessageHandler can put it in its toasts. It holds the alias text of the
	 * last long-pressed row.
	 */
	private static String alias;
	/**
	 * The command type sent by applyScheduleTime: 1, 2 or 3. The time dialog sets it, and the
	 * worker thread reads it.
	 */
	byte timeType;
	/**
	 * Static, so onResume stops whatever task is still running before it starts a new one.
	 */
	private static RefreshTask refreshTask;
	private AlertDialog timeDialog;
	private boolean connecting = false;

	private boolean scanning = false;// 是否正在搜索
	private EndpointRepository repository;

	/** 待重试的动作 -1:无动作 0:连接 1:定时设置 2:浏览文件 */
	int pendingAction = -1;
	/**
	 * Written by ScanThread when it starts. startScanIfDue compares against it to keep scans at
	 * least 5000 ms apart.
	 */
	private long lastScanTime = 0l;

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Menu ids 1 to 5 are the ones added in onCreateContextMenu. All of them act on the row
		// stored there.
		switch (item.getItemId()) {
		case 1:
			connectToItem();
			break;
		case 2:
			showTimeDialog();
			break;
		case 3:
			openFileManager();
			break;
		case 4:
			// A rename chosen from the menu resets the pending action, so confirming it retries
			// nothing. The rename dialog opened by MessageHandler after an access error keeps the
			// failed action, so a confirmed rename reruns it.
			pendingAction = -1;
			showRenameDialog();
			break;
		case 5:
			// The row's displayed name is passed as the host of the new entry.
			addItem(selectedName);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		handler = new MessageHandler(this);
		listContainer = (ViewGroup) findViewById(R.id.listContainer);
		repository = EndpointRepository.getInstance();
		listAdapter = new ServerListView(listContainer);
		listAdapter.setItems(repository.getAll());
		progressDialog2 = new ProgressDialog(this);
		progressDialog2.setIndeterminate(true);
		progressDialog2.setCancelable(false);

		// Runs the daily update check once the license check calls back. The update check gets a
		// callback that exits the app.
		LicenseManager.checkLicenseThen(this, () -> UpdateHelper.checkUpdateDaily(false, () -> WpApplication.getInstance().exitApp()));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The endpoint, name and alias of the long-pressed row are read here, and every context
		// action and message afterwards works on them.
		selected = listAdapter.getItems().get(listContainer.indexOfChild(v));
		selectedName = ((TextView) v.findViewById(R.id.item_name)).getText().toString();
		alias = ((TextView) v.findViewById(R.id.alias)).getText().toString();
		// The header shows the name alone when the alias is empty or equal to it. Otherwise it
		// shows "alias(name)".
		menu.setHeaderTitle(TextHelper.isEmpty(alias) || alias.equals(selectedName) ? selectedName : alias + "(" + selectedName + ")");
		menu.add(0, 1, 100, R.string.cp_connect);
		menu.add(0, 2, 200, R.string.task_manage_timing);
		menu.add(0, 3, 300, R.string.file_managers);
		menu.add(0, 4, 400, R.string.server_rename);
		menu.add(0, 5, 500, R.string.manual_add_server);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, opens the exit dialog. Because super is not
		// called here, the activity stays open until OK is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			View view = View.inflate(this, R.layout.activity_exit, null);
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
			// The checkbox appears only when downloads plus uploads are above zero. Its state
			// reaches shutdown only in that case; otherwise false is passed.
			final int taskCount = FileTasksManager.getInstance().getDownloadTaskCount() + FileTasksManager.getInstance().getUploadTaskCount();
			if (taskCount > 0) {
				cb.setVisibility(View.VISIBLE);
			} else {
				cb.setVisibility(View.GONE);
			}
			new AlertDialog.Builder(this).setView(view).setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                finish();
				if (taskCount > 0) {
					getApp().shutdown(cb.isChecked());
				} else {
					getApp().shutdown(false);
				}
            }).create().show();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Reached only for the handled back key.
		return false;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			overridePendingTransition(R.anim.activity_open_enter, R.anim.do_not_move);
			break;
		case R.id.fileTasksManage:
			startActivity(new Intent(this, FileTasksManagerActivity.class));
			overridePendingTransition(R.anim.activity_open_enter, R.anim.do_not_move);
			break;
		case R.id.addServer:
			showAddDialog();
			break;
		case R.id.wechatPublicNo:
			WechatSubscriptionActivity.launch(this, "Main");
			break;
		case R.id.aboutApp:
			AboutActivity.launch(this);
			break;
		case R.id.usageGuide:
			startActivity(new Intent(this, NavigationActivity.class));
			break;
		}
		// Returns true for any item, including ids not listed above.
		return true;
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the task sets its running flag. The callback already posted then does nothing
		// and does not repost, so the refresh loop ends while paused.
		if (progressDialog2 != null && progressDialog2.isShowing()) {
			progressDialog2.dismiss();
		}
		if (refreshTask != null) {
			refreshTask.stop();
			refreshTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshTask != null) {
			refreshTask.stop();
			refreshTask = null;
		}
		refreshTask = new RefreshTask();
		// The first refresh runs at once, and the task then reposts itself every 1000 ms. The
		// license prompt is scheduled again on every resume.
		refreshTask.run();
		scheduleStartupPrompt();
	}

	/**
	 * 显示添加项的对话框
	 */
	private void showAddDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_add, null);
		final EditText host = (EditText) view.findViewById(R.id.host);
		final EditText name = (EditText) view.findViewById(R.id.name);
		TextView description = (TextView) view.findViewById(R.id.add_desc);
		// The description text is HTML with the issue URL filled in. LinkMovementMethod makes its
		// links clickable.
		description.setText(Html.fromHtml(getString(R.string.desc, getString(R.string.report_issue_url))));
		description.setMovementMethod(LinkMovementMethod.getInstance());
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.server_ip_address)).setView(view).setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            KeyboardUtil.hideKeyboard(view);
			createItem(host.getText().toString(), name.getText().toString());
        }).setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> KeyboardUtil.hideKeyboard(view)).create();
		// Once shown, the host field gets focus with its text selected and the keyboard opened.
		alertDialog.setOnShowListener(dialog -> {
            KeyboardUtil.selectAll(host);
            KeyboardUtil.showKeyboard(host);
        });
		alertDialog.show();
	}

	/**
	 * 显示重命名对话框
	 */
	private void showRenameDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_add2, null);
		final EditText text = (EditText) view.findViewById(R.id.name);
		// The row's id is looked up again so a row removed from the repository meanwhile is
		// caught. The field starts with the stored password value.
		final ConnectionEndpoint endpoint = repository.findById(selected.getId());
		final String title;
		if (endpoint != null) {
			text.setText(endpoint.getPassword());
			title = TextHelper.isEmpty(alias) || alias.equals(selectedName) ? selectedName : alias + "(" + selectedName + ")";
		} else {
			title = selectedName;
		}
		// Ignoring input the fields are initialized with, title logic matches onCreateContextMenu.
		// A row missing from the repository gets its bare name.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setView(view).setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            KeyboardUtil.hideKeyboard(view);
			String n = text.getText().toString();
			// The password may contain only ASCII letters, digits and underscores, may be empty, and
			// may be at most 20 characters. "my_pc1" passes and "my pc" is rejected.
			if (!n.matches("^[a-zA-Z_0-9]*$")) {
				Toast.makeText(getApplicationContext(), R.string.server_name_rule, Toast.LENGTH_SHORT).show();
				return;
			}
			if (n.length() > 20) {
				Toast.makeText(getApplicationContext(), R.string.server_name_length_rule, Toast.LENGTH_SHORT).show();
				return;
			}
			if (endpoint != null) {
				endpoint.setPassword(n);
				repository.update(endpoint);
				endpoint.setLabel(alias);
				// The endpoint must be in the adapter's list by equals, otherwise indexOf gives -1
				// and get throws. Its alias comes from that row, then the list is cleared and
				// refilled with this endpoint only before updateItems.
				List<ConnectionEndpoint> serverItems = listAdapter.getItems();
				int index = serverItems.indexOf(endpoint);
				endpoint.setAlias(serverItems.get(index).getAlias());
				serverItems.clear();
				serverItems.add(endpoint);
				listAdapter.updateItems(serverItems);
				// Reruns whatever connect, schedule or browse action set pendingAction, now with
				// the new value.
				retryPendingAction();
			} else {
				// No repository write happens for a vanished entry. The adapter is only handed its
				// own list again.
				listAdapter.setItems(listAdapter.getItems());
			}
        }).setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> KeyboardUtil.hideKeyboard(view)).create();
		alertDialog.setOnShowListener(dialog -> {
            KeyboardUtil.selectAll(text);
            KeyboardUtil.showKeyboard(text);
        });
		alertDialog.show();
	}

	/**
	 * 显示定时关机等设置对话框
	 */
	private void showTimeDialog() {
		// Without a network, only a toast appears and no dialog opens.
		if (!NetworkState.isAnyConnected()) {
			Toast.makeText(this, R.string.not_net, Toast.LENGTH_SHORT).show();
		} else {
			View view = LayoutInflater.from(this).inflate(R.layout.task_manage_timing, null);
			String title = TextHelper.isEmpty(alias) || alias.equals(selectedName) ? selectedName : alias + "(" + selectedName + ")";
			final TextView typeView = (TextView) view.findViewById(R.id.type);
			final TextView timeView = (TextView) view.findViewById(R.id.time);
			final TextView dateView = (TextView) view.findViewById(R.id.date);
			ConnectionEndpoint endpoint = selected;
			long lastTime = endpoint.getLastTime();
			int typeIndex = 0;
			final String[] typeStrings = new String[3];
			// Type bytes 1, 2 and 3 are shutdown, sleep and reboot, so the array index is the type
			// minus 1. Any other stored type is shown, and sent, as reboot.
			final byte[] typeNum = new byte[] { 1, 2, 3 };
			typeStrings[0] = getString(R.string.task_manage_timing_shutdown);
			typeStrings[1] = getString(R.string.task_manage_timing_sleep);
			typeStrings[2] = getString(R.string.task_manage_timing_reboot);
			byte type = endpoint.getTimeType();
			// Starts from the endpoint's stored type. The else branch below replaces any value
			// other than 1 or 2 with 3.
			timeType = type;
			if (type == typeNum[0]) {
				typeIndex = 0;
				typeView.setText(typeStrings[typeIndex]);
				// For type 1 the pickers start at the current time. For types 2 and 3 they start
				// at the endpoint's stored last time.
				scheduleDate = new Date();
				timeView.setText(DateFormatUtil.format(scheduleDate, "HH:mm"));
				dateView.setText(DateFormatUtil.format(scheduleDate, "yyyy-MM-dd"));
			} else if (type == typeNum[1]) {
				typeIndex = 1;
				typeView.setText(typeStrings[typeIndex]);
				scheduleDate = new Date(lastTime);
				timeView.setText(DateFormatUtil.format(scheduleDate, "HH:mm"));
				dateView.setText(DateFormatUtil.format(scheduleDate, "yyyy-MM-dd"));
			} else {
				typeIndex = 2;
				timeType = typeNum[typeIndex];
				typeView.setText(typeStrings[typeIndex]);
				scheduleDate = new Date(lastTime);
				timeView.setText(DateFormatUtil.format(scheduleDate, "HH:mm"));
				dateView.setText(DateFormatUtil.format(scheduleDate, "yyyy-MM-dd"));
			}

			// A final copy is needed so the anonymous listener can capture it.
			final int typeIndex2 = typeIndex;
			view.findViewById(R.id.typeContainer).setOnClickListener(new View.OnClickListener() {
				// Kept inside the listener, so reopening the type list marks the last choice made
				// in this dialog.
				private int selectedItem = typeIndex2;

				public void onClick(View v) {
					new AlertDialog.Builder(MainActivity.this).setSingleChoiceItems(typeStrings, selectedItem, (dialog, which) -> {
                        dialog.dismiss();
                        typeView.setText(typeStrings[which]);
                        selectedItem = which;
                        timeType = typeNum[which];
                    }).create().show();
				}
			});
			view.findViewById(R.id.timeContainer).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TimePickerDialog dlg = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker v, int hour, int minute) {
							// Changes the shared scheduleDate in place with the deprecated Date
							// setters. The picker runs in 24-hour mode.
							scheduleDate.setHours(hour);
							scheduleDate.setMinutes(minute);
							timeView.setText(DateFormatUtil.format(scheduleDate, "HH:mm"));
						}
					}, scheduleDate.getHours(), scheduleDate.getMinutes(), true);
					dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					dlg.show();
				}
			});
			view.findViewById(R.id.dateContainer).setOnClickListener(v -> {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(scheduleDate);
                DatePickerDialog dlg = new DatePickerDialog(MainActivity.this, (view1, year, monthOfYear, dayOfMonth) -> {
                    // Date.setYear counts from 1900, so 2024 is stored as 124. Calendar and Date
                    // both number months from 0, so monthOfYear passes through unchanged.
                    scheduleDate.setYear((year - 1900));
                    scheduleDate.setMonth(monthOfYear);
                    scheduleDate.setDate(dayOfMonth);
                    dateView.setText(DateFormatUtil.format(scheduleDate, "yyyy-MM-dd"));
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dlg.show();
            });
			// Keeps the dialog in the field because applyScheduleTime changes its showing flag and
			// dismisses it after success.
			timeDialog = new AlertDialog.Builder(this).setTitle(title).setView(view).setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> applyScheduleTime()).setNegativeButton(getResources().getString(R.string.cancel), null).create();
			timeDialog.show();
		}
	}

	/**
	 * 应用定时设置对话框中的选项
	 */
	private void applyScheduleTime() {
		// Set before any check, so Retry reruns the schedule with the current scheduleDate and
		// timeType even when this attempt stops early.
		pendingAction = 1;
		if (!NetworkState.isAnyConnected()) {
			Toast.makeText(this, R.string.not_net, Toast.LENGTH_SHORT).show();
			return;
		}
		final ConnectionEndpoint endpoint = repository.findById(selected.getId());
		if (endpoint == null) {
			// The entry was removed from the repository. The list is reloaded and message 3 shows
			// a toast.
			listAdapter.setItems(repository.getAll());
			handler.sendEmptyMessage(3);
			return;
		}
		try {
			// mShowing is declared in Dialog, the AlertDialog's superclass. While it is false,
			// Dialog's dismiss returns without closing, so the automatic dismiss after the OK
			// click leaves the dialog open. Reflection errors are ignored, and the dialog then
			// closes as usual.
			Field field = timeDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(timeDialog, false);
		} catch (Exception e) {
		}
		progressDialog2.setMessage(getResources().getString(R.string.schedule_settinging));
		progressDialog2.show();
		new Thread() {
			public void run() {

				// scheduleDate and timeType are read on the worker thread from the fields the
				// dialog edited. They are also written into the endpoint object that gets sent.
				final long time = scheduleDate.getTime();
				final byte type = timeType;
				endpoint.setTime(time);
				endpoint.setTimeType(type);
				try {
					// Restores the flag so the timeDialog.dismiss below really closes the dialog
					// after success. After a failure the dialog stays open for another try.
					Field field = timeDialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(timeDialog, true);
				} catch (Exception e) {
				}
				try {
					// True gives message 5, a success toast. False gives message 6, a failure
					// toast.
					if (FileServerClient.sendModeCommand(endpoint)) {
						handler.sendEmptyMessage(5);
						timeDialog.dismiss();
					} else {
						handler.sendEmptyMessage(6);
					}
				} catch (IoException e) {
					// An I/O failure gives message 0, the cannot-connect dialog with Retry. An
					// access failure gives message 4, a toast and then the rename dialog.
					handler.sendEmptyMessage(0);
				} catch (AccessException e) {
					handler.sendEmptyMessage(4);
				} catch (ErrorCodeException e) {
					// Error codes 1, 0 and 2 map to messages 10, 9 and 11: upgrade, remote access
					// denied and license. Any other code shows nothing.
					int errMsg = e.errorCode;
					if (errMsg == 1) {
						handler.sendEmptyMessage(10);
					} else if (errMsg == 0) {
						handler.sendEmptyMessage(9);
					} else if (errMsg == 2) {
						handler.sendEmptyMessage(11);
					}
				}
				// Runs after every outcome, success included, since no branch returns early.
				progressDialog2.dismiss();
			}
		}.start();
	}

	/**
	 * 连接远程并浏览文件
	 */
	private void openFileManager() {
		// Set before the checks, so Retry on the cannot-connect dialog reruns the file browse.
		pendingAction = 2;
		if (!NetworkState.isAnyConnected()) {
			Toast.makeText(this, R.string.not_net, Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog is shown before the lookup. The missing-entry branch therefore has
		// to dismiss it before returning.
		progressDialog2.setMessage(getResources().getString(R.string.loading_pc_files));
		progressDialog2.show();
		final ConnectionEndpoint endpoint = repository.findById(selected.getId());
		if (endpoint == null) {
			List<ConnectionEndpoint> items = repository.getAll();
			listAdapter.setItems(items);
			handler.sendEmptyMessage(3);
			progressDialog2.dismiss();
			return;
		}

		new Thread() {
			public void run() {
				try {
					final Intent intent = new Intent(MainActivity.this, PcFileManagerActivity.class);
					// Lists the "root" folder on the PC first. Both cache entries are written
					// before PcFileManagerActivity starts, so a failed listing never opens it.
					getApp().getCache().put("init_files", FileServerClient.listFiles(endpoint, "root", null));
					getApp().getCache().put("file_server_info", endpoint);
					progressDialog2.dismiss();
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open_enter, R.anim.do_not_move);
				} catch (ErrorCodeException e) {
					int errMsg = e.errorCode;
					if (errMsg == 1) {
						handler.sendEmptyMessage(10);
					} else if (errMsg == 0) {
						handler.sendEmptyMessage(9);
					} else if (errMsg == 2) {
						handler.sendEmptyMessage(11);
					}
				} catch (AccessException e) {
					handler.sendEmptyMessage(4);
				} catch (IoException e) {
					handler.sendEmptyMessage(0);
				} catch (FileRepository.FileRepositoryException e) {
					// Message 8 shows the storage error toast.
					handler.sendEmptyMessage(8);
				}
				progressDialog2.dismiss();
			};
		}.start();
	}

	/**
	 * 添加项到本地预设的PC列表
	 */
	private void createItem(String host, String name) {
		if (!HostValidator.isValidHost(host)) {
			Toast.makeText(this, R.string.illegal_ip, Toast.LENGTH_SHORT).show();
			return;
		}
		// Same name rules as the rename dialog: only ASCII letters, digits and underscores, empty
		// allowed, at most 20 characters.
		if (!name.matches("^[a-zA-Z_0-9]*$")) {
			Toast.makeText(getApplicationContext(), R.string.server_name_rule, Toast.LENGTH_SHORT).show();
			return;
		}
		if (name.length() > 20) {
			Toast.makeText(getApplicationContext(), R.string.server_name_length_rule, Toast.LENGTH_SHORT).show();
			return;
		}

		ConnectionEndpoint endpoint = new ConnectionEndpoint();
		endpoint.setHost(host);
		// Entries added here always use port "34343". The name is stored as the password, and the
		// host doubles as the label.
		endpoint.setPort("34343");
		endpoint.setPassword(name);
		endpoint.setLabel(host);
		repository.save(endpoint);
		List<ConnectionEndpoint> newItem = new ArrayList<ConnectionEndpoint>();
		newItem.add(endpoint);
		listAdapter.addNewItems(newItem);
	}

	/**
	 * 连接到PC端
	 */
	private void connectToItem() {
		// Set even when a connect is already running. The connecting flag then stops a second
		// thread from starting.
		pendingAction = 0;
		if (connecting) {
			return;
		}
		if (!NetworkState.isAnyConnected()) {
			Toast.makeText(this, R.string.not_net, Toast.LENGTH_SHORT).show();
			return;
		}
		connecting = true;
		progressDialog2.setMessage(getResources().getString(R.string.cp_connect_ready));

		progressDialog2.show();
		new Thread() {
			@Override
			public void run() {
				try {
					final ConnectionEndpoint endpoint = repository.findById(selected.getId());
					if (endpoint == null) {
						final List<ConnectionEndpoint> items = repository.getAll();
						// The repository is read on this worker thread. Updating the list touches
						// views, so it is posted to the main thread.
						AppUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								listAdapter.setItems(items);
							}
						});
						handler.sendEmptyMessage(3);
						connecting = false;
						progressDialog2.dismiss();
						return;
					}
					ServerSession session = FileServerClient.openConnection(endpoint);
					Intent intent = new Intent(MainActivity.this, WatchActivity.class);
					// The open session is cached under "connect" before WatchActivity starts.
					getApp().getCache().put("connect", session);
					connecting = false;
					// Dialog.dismiss from a non-main thread only posts the close to the main
					// thread. The loop therefore polls every 10 ms until isShowing turns false,
					// and only then starts WatchActivity.
					while (progressDialog2.isShowing()) {
						progressDialog2.dismiss();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}

					startActivity(intent);
					// The success path returns here, so the cleanup below runs only after a
					// failure.
					return;
				} catch (IoException e) {
					handler.sendEmptyMessage(0);
				} catch (AccessException e) {
					// This path sends message 2 for an access failure where the other actions send
					// 4. Both show the same toast and rename dialog.
					handler.sendEmptyMessage(2);
				} catch (ErrorCodeException e) {
					int errMsg = e.errorCode;
					if (errMsg == 1) {
						handler.sendEmptyMessage(10);
					} else if (errMsg == 0) {
						handler.sendEmptyMessage(9);
					} else if (errMsg == 2) {
						handler.sendEmptyMessage(11);
					}
				}
				// Reached after any caught exception, so connecting is cleared and a new attempt
				// can start.
				connecting = false;
				progressDialog2.dismiss();
			}
		}.start();
	}

	/**
	 * 替换和合并搜索结果
	 * 
	 * @param newItems 新的结果
	 */
	private void replaceItems(List<ConnectionEndpoint> newItems) {
		for (ConnectionEndpoint items : newItems) {
			// Every scan result is written to the repository first. Then the same list goes to the
			// adapter twice: updateItems first, then addNewItems.
			repository.save(items);
		}
		listAdapter.updateItems(newItems);
		listAdapter.addNewItems(newItems);
	}

	@Override
	protected int getMenuResId() {
		return R.menu.main;
	}

	private class RefreshTask implements Runnable {
		private boolean running = true;

		@Override
		public void run() {
			// After stop the flag is false, so this pass neither refreshes nor reposts, and the
			// loop ends.
			if (running) {
				try {
					// 刷数据
					listAdapter.refreshItems(new ArrayList<ConnectionEndpoint>(ConnectTestManager.getInstance().lastSeenTimes.keySet()));
					// Auto scanning is on unless the "auto_scan" preference is false.
					if (prefs.getBoolean("auto_scan", true)) {
						startScanIfDue();
					}
				} catch (Exception e) {
				}
				// Exceptions above are swallowed, so a failing refresh or scan still reposts the
				// next pass one second later.
				handler.postDelayed(this, 1000);
			}
		}

		public void stop() {
			running = false;
		}
	}

	/**
	 * 检测是否允许,到达下一次搜索时间,如果是则开启搜索
	 */
	private void startScanIfDue() {
		long now = System.currentTimeMillis();
		// With one refresh per second, a finished scan lets the next one start on the first tick
		// at least 5000 ms after the previous start. Example: a scan started at 10000 allows the
		// next at 15000 or later.
		if (now - lastScanTime >= 5000l && !scanning) {
			new ScanThread().start();
		}
	}

	/**
	 * 探测服务器的线程类
	 *
	 */
	private class ScanThread extends Thread {
		@Override
		public void run() {
			// Both the time and the scanning flag are set inside the new thread, not before
			// start() is called.
			lastScanTime = System.currentTimeMillis();
			scanning = true;
			final List<ConnectionEndpoint> found = ServerScanner.scan();
			for (ConnectionEndpoint endpoint : found) {
				// Removing before putting makes the fresh endpoint object the map key, not just a
				// new value. A plain put on an equal key keeps the old key object in standard Map
				// implementations.
				ConnectTestManager.getInstance().lastSeenTimes.remove(endpoint);
				ConnectTestManager.getInstance().lastSeenTimes.put(endpoint, System.currentTimeMillis());
			}
			// Every endpoint found is saved, so a listed one gets the name it announced in its row.
			scanning = false;
			// The list and adapter are changed on the main thread through the handler. An empty
			// result still calls replaceItems, which then saves and adds nothing.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (found.size() > 0) {
						replaceItems(found);
					} else {
						replaceItems(new ArrayList<ConnectionEndpoint>());
					}

				}
			});
		}
	}

	public void retryPendingAction() {
		// A value of -1 or any value other than 0 to 2 does nothing.
		if (pendingAction == 0) {
			connectToItem();
		} else if (pendingAction == 1) {
			applyScheduleTime();
		} else if (pendingAction == 2) {
			openFileManager();
		}
	}

	/**
	 * 通用消息接收对象
	 */
	static class MessageHandler extends Handler {
		/**
		 * Weak, so a message still queued does not keep a finished activity alive. Every case
		 * casts it to MainActivity.
		 */
		private WeakReference<Activity> activityRef;

		public MessageHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		private String resString(int id) {
			return activityRef.get().getResources().getString(id);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 无法连接(连不上)

				// Filled into the error text with the issue URL below. The text depends on Wi-Fi
				// versus mobile-only and on whether selectedName counts as empty for
				// HostValidator.
				String syDesc = resString(R.string.sy_login_authentication);
				int errDesc = R.string.cannot_connect_with_pc_has_name;
				if (NetworkState.isWifiConnected()) {
					if (HostValidator.isEmptyName(((MainActivity) activityRef.get()).selectedName)) {
						errDesc = R.string.cannot_connect_with_pc;
					}
				} else {
					// Neither Wi-Fi nor mobile-only means no usable network. Only a toast shows,
					// and the dialog is skipped.
					if (!NetworkState.isMobileOnlyConnected()) {
						Toast.makeText(activityRef.get(), R.string.not_net, Toast.LENGTH_SHORT).show();
						break;
					}
					if (HostValidator.isEmptyName(((MainActivity) activityRef.get()).selectedName)) {
						errDesc = R.string.cannot_connect_with_pc_mobile;
					}
				}
				View view = View.inflate(activityRef.get(), R.layout.dialog_desc_with_link, null);
				TextView text = (TextView) view.findViewById(R.id.link_desc);
				text.setText(Html.fromHtml(activityRef.get().getResources().getString(errDesc, resString(R.string.report_issue_url), syDesc)));
				text.setMovementMethod(LinkMovementMethod.getInstance());
				// Retry calls retryPendingAction, which reruns whichever action last set
				// pendingAction.
				new AlertDialog.Builder(activityRef.get()).setTitle(resString(R.string.cannot_connect_with_pc_title)).setView(view).setNegativeButton(activityRef.get().getResources().getString(R.string.cancel), null).setPositiveButton(activityRef.get().getResources().getString(R.string.retry), (dialog, which) -> ((MainActivity) activityRef.get()).retryPendingAction()).create().show();
				break;
			case 2:
				// Messages 2 and 4 are handled the same way: a toast with the alias, then the
				// rename dialog. The rename dialog keeps pendingAction, so a confirmed rename
				// retries the failed action.
				Toast.makeText(activityRef.get(), alias + "\n" + resString(R.string.sy_others), Toast.LENGTH_SHORT).show();
				((MainActivity) activityRef.get()).showRenameDialog();
				break;
			case 3:
				Toast.makeText(activityRef.get(), R.string.sy_others2, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(activityRef.get(), alias + "\n" + resString(R.string.sy_others), Toast.LENGTH_SHORT).show();
				((MainActivity) activityRef.get()).showRenameDialog();
				break;
			case 5:
				Toast.makeText(activityRef.get(), alias + "\n" + resString(R.string.schedule_set_success), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(activityRef.get(), alias + "\n" + resString(R.string.schedule_set_fault), Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(activityRef.get(), resString(R.string.sd_error), Toast.LENGTH_SHORT).show();
				break;
			case 9:
				{
					View view1 = View.inflate(activityRef.get(), R.layout.dialog_desc, null);
					((TextView) view1.findViewById(R.id.desc)).setText(resString(R.string.remote_access_denied));
					// For remote access denied, the go_solve button starts uploadItem. As a nested
					// class, the handler can call the private method.
					new AlertDialog.Builder(activityRef.get()).setView(view1).setTitle(R.string.ap_name).setPositiveButton(resString(R.string.go_solve), (dialog, which) -> ((MainActivity) activityRef.get()).uploadItem()).create().show();
				}
				break;
			case 10:
				{
					View view1 = View.inflate(activityRef.get(), R.layout.dialog_desc, null);
					((TextView) view1.findViewById(R.id.desc)).setText(resString(R.string.upgrade_version_below));
					new AlertDialog.Builder(activityRef.get()).setView(view1).setTitle(R.string.ap_name).setPositiveButton(resString(R.string.go_solve), (dialog, which) -> WpApplication.showInfo(activityRef.get())).create().show();
				}
				break;
			case 11:
				// Shows the license dialog, then falls into default, which only breaks.
				WpApplication.showLicenseDialog(activityRef.get());
			default:
				break;
			}
		}
	}

	/**
	 * 上传完成后显示提示,并把该项从在线列表中移除
	 */
	private void showUploadDoneDialog() {
		handler.post(new Runnable() {
			public void run() {
				View view = View.inflate(MainActivity.this, R.layout.dialog_desc, null);
				((TextView) view.findViewById(R.id.desc)).setText(getString(R.string.upload_failed));
				new AlertDialog.Builder(MainActivity.this).setView(view).setNegativeButton(getString(R.string.ok), null).create().show();
				// The row is taken off ConnectTestManager's last-seen map. The list is then
				// refreshed from the remaining keys.
				final ConnectionEndpoint endpoint = repository.findById(selected.getId());
				if (endpoint != null) {
					ConnectTestManager.getInstance().lastSeenTimes.remove(endpoint);
				}
				ArrayList<ConnectionEndpoint> items = new ArrayList<ConnectionEndpoint>(ConnectTestManager.getInstance().lastSeenTimes.keySet());
				listAdapter.refreshItems(items);
			}
		});
	}

	private void uploadItem() {
		if (!NetworkState.isAnyConnected()) {
			Toast.makeText(this, R.string.not_net, Toast.LENGTH_SHORT).show();
			return;
		}
		final ConnectionEndpoint endpoint = repository.findById(selected.getId());
		if (endpoint == null) {
			List<ConnectionEndpoint> items = repository.getAll();
			listAdapter.setItems(items);
			handler.sendEmptyMessage(3);
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.please_wait_for_upload_now));
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		// Sends the endpoint together with ServerRegistry.servers. The callbacks close the dialog
		// and pick what to show next.
		ServerUploadTask task = new ServerUploadTask(endpoint, ServerRegistry.servers, new ServerUploadTask.UploadCallback() {
			@Override
			public void onProgress(long scanCount, long totalCount) {
				// Percent done, e.g. 30 of 120 gives 25. A totalCount of zero would throw
				// ArithmeticException from the long division.
				progressDialog.setProgress((int) (scanCount * 100 / totalCount));
			}

			@Override
			public void onFailed(int errorCode) {
				progressDialog.dismiss();
				// Error code 3 reuses message 2, the toast plus rename dialog. Any other code
				// offers a retry that runs uploadItem again.
				if (errorCode == 3) {
					handler.sendEmptyMessage(2);
				} else {
					showRetryDialog();
				}
			}

			@Override
			public void onSuccess() {
				progressDialog.dismiss();
				showUploadDoneDialog();
			}
		});
		// The task starts before the dialog is shown. Cancel calls task.cancel and leaves the
		// dialog to the callbacks.
		task.start();
		progressDialog.setButton(getString(R.string.cancel), (dialog, which) -> task.cancel());
		progressDialog.show();
		progressDialog.setProgress(0);
	}

	private void showRetryDialog() {
		// Posted to the handler, so the dialog is built on the main thread whatever thread the
		// callback ran on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				View view = View.inflate(MainActivity.this, R.layout.dialog_desc, null);
				((TextView) view.findViewById(R.id.desc)).setText(getString(R.string.sync_failed_warn));
				new AlertDialog.Builder(MainActivity.this).setView(view).setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.retry), (dialog, which) -> uploadItem()).create().show();
			}
		});
	}

	@Override
	protected Drawable getBackIcon() {
		return null;
	}

	/**
	 * Shared between showTimeDialog, its pickers and the applyScheduleTime worker thread. Each
	 * showTimeDialog call assigns a new Date.
	 */
	Date scheduleDate;

	private void addItem(String host) {
		ConnectionEndpoint endpoint = new ConnectionEndpoint();
		endpoint.setHost(host);
		endpoint.setPort("34343");
		// Unlike createItem, this does no host or name check, sets no password or label, and uses
		// repository.add and addItems.
		ConnectTestManager.getInstance().lastSeenTimes.remove(endpoint);
		repository.add(endpoint);
		List<ConnectionEndpoint> newItem = new ArrayList<ConnectionEndpoint>();
		newItem.add(endpoint);
		listAdapter.addItems(newItem);
	}

	private void scheduleStartupPrompt() {
		// Runs one second after each resume. Only on an SF build that is not licensed does it open
		// the license prompt.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (WpApplication.isSfBuild()) {
					if (!WpApplication.getInstance().ensureLicensed()) {
						WpApplication.verifyLicenseAndPrompt(MainActivity.this, false);
					}
				}
			}
		}, 1000);
	}
}
