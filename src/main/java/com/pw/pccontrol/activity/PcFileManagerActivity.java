/*
 * Browses a remote PC's folders from a cached connection endpoint and lets the user preview one
 * file, queue downloads of selected files, or queue uploads of local files into the current remote
 * folder. The list adapter loads directories and reports selection changes, which open or close a
 * support action mode. That mode's download item asks for storage permission, then a confirm
 * dialog compares the selected size with free space before enqueueDownloads runs on a worker
 * thread. Both queueing paths set aside already stored tasks, refuse the batch when stored plus
 * new tasks exceed 1000, and post their results to the UI through uiHandler. Previews go through
 * pendingTask, startPendingTransfer and TransferCallback, which feeds a horizontal progress
 * dialog. onCreate must run first, since it builds the handler, dialogs and adapter that every
 * other method uses, and it finishes at once when no endpoint is cached.
 */
package com.pw.pccontrol.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pw.pccontrol.BaseActivity;
import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.FileTasksManager;
import com.pw.pccontrol.activity.task.FileDownloadThread;
import com.welsabex.support.AccessDeniedException;
import com.welsabex.support.AuthException;
import com.welsabex.support.ConnectionException;
import com.welsabex.support.FileChecks;
import com.welsabex.support.FileEntry;
import com.welsabex.support.FileItem;
import com.welsabex.support.PcFileListAdapter;
import com.welsabex.support.FileOpener;
import com.welsabex.support.FilePicker;
import com.welsabex.support.FileProvider;
import com.welsabex.support.FileServerClient;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.FileUtils;
import com.welsabex.support.FolderPicker;
import com.welsabex.support.FolderTask;
import com.welsabex.support.UploadTaskDao;
import com.welsabex.support.SelectionListener;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.StoragePaths;
import com.welsabex.support.StorageUtils;
import com.welsabex.support.StorageUtils.StorageException;
import com.welsabex.support.StringUtils;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.WindowsFileBrowser;
import com.welsabex.support.permission.RequestPermissionHelper;
import com.welsabex.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class PcFileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Download confirm dialog, built on the first showDownloadDialog call and reused afterwards;
	 * only its title and size text are refreshed on later showings.
	 */
	private AlertDialog confirmDialog;
	private ListView fileListView;
	/**
	 * Created in onCreate, which runs on the main thread, so the runnables that worker threads
	 * post here run on the UI thread.
	 */
	Handler uiHandler;
	/**
	 * Endpoint read from the app cache under "file_server_info"; its host, turned into a string,
	 * is stored as the PC id of every new task.
	 */
	ConnectionEndpoint serverInfo;
	PcFileListAdapter fileAdapter;
	/**
	 * Supplies the root path, separator and parent path used for back navigation and for the
	 * toolbar subtitle.
	 */
	private FileProvider pathNavigator;
	private FilePicker filePicker;
	private ActionMode actionMode;
	private FolderPicker folderPicker;
	/**
	 * The single preview download in progress. It is set just before startPendingTransfer, and the
	 * progress dialog's cancel button sets it back to null.
	 */
	private DownloadTask pendingTask;
	private ProgressDialog transferProgressDialog;
	private TextView downloadPathText;
	private TextView sizeText;
	/**
	 * Key under which upload tasks are looked up and stored: the PC path of the first listed item,
	 * or the endpoint name when that item can't be read.
	 */
	String serverPath;
	UploadTaskDao taskStore;
	/**
	 * Runs after every directory load. At the root the subtitle shows only the separator;
	 * elsewhere it shows the full current path. The wait dialog is then dismissed whether or not
	 * the load had shown it.
	 */
	private Runnable refreshTitleTask = new Runnable() {

		@Override
		public void run() {
			if (fileAdapter.getCurrentPath().equals(pathNavigator.getRootPath())) {
				getToolbar().setSubtitle(pathNavigator.getSeparator());
			} else {
				getToolbar().setSubtitle(fileAdapter.getCurrentPath());
			}
			loadingDialog.dismiss();
		}
	};
	ProgressDialog loadingDialog;
	/**
	 * Guards entering and leaving selection mode so that at most one action mode exists; while
	 * true, a tap on a row toggles its selection instead of opening it.
	 */
	private boolean actionModeActive = false;
	/**
	 * Result of the most recent size check in showDownloadDialog, read by that dialog's confirm
	 * button.
	 */
	private boolean hasFreeSpace = true;
	/**
	 * Index of the last chosen sort entry, preselected when the sort dialog reopens. Values 0 to 3
	 * sort by name, size, time and type ascending; 4 to 6 sort by name, size and time descending.
	 */
	private int sortOption = 0;

	@Override
	protected int getMenuResId() {
		return R.menu.activity_pc_file_manager;
	}

	/**
	 * Listener for the preview download thread. onInterrupted, onError and onProgress return at
	 * once when pendingTask is null, so a transfer cancelled from the progress dialog stops
	 * updating the screen.
	 */
	private class TransferCallback implements FileDownloadThread.DownloadListener {

		/**
		 * An interruption restarts the same pendingTask with a new thread and listener, so retries
		 * continue for as long as pendingTask stays set. If the restart throws StorageException,
		 * the progress dialog is closed and a storage-unavailable toast is shown, both on the UI
		 * thread.
		 */
		@Override
		public void onInterrupted(long transferredBytes, String reason) {
			if (pendingTask == null) {
				return;
			}
			try {
				if (false) {
					throw (StorageException) null;
				}
				startPendingTransfer();
			} catch (StorageException e) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						transferProgressDialog.dismiss();
						Toast.makeText(PcFileManagerActivity.this, getString(R.string.sdcard_unavailable_error),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		/**
		 * Closes the progress dialog, then shows a warning on the UI thread whose text depends on
		 * the numeric error type. Codes 2 and 4 share the unrecoverable-error text, and any code
		 * not listed (0 or 10, for example) gets the same text as 8.
		 */
		@Override
		public void onError(final int type, String message) {
			if (pendingTask == null) {
				return;
			}
			transferProgressDialog.dismiss();
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					View customView = View.inflate(PcFileManagerActivity.this, R.layout.dialog_text, null);
					TextView content = (TextView) customView.findViewById(R.id.dialog_content);
					switch (type) {
						case 3:
						content.setText(getString(R.string.access_denied_error));
						break;
						case 2:
						content.setText(getString(R.string.unrecoverable_error));
						break;
						case 1:
						content.setText(getString(R.string.io_error));
						break;
						case 4:
						content.setText(getString(R.string.unrecoverable_error));
						break;
						case 5:
						content.setText(getString(R.string.write_permission_denied_error));
						break;
						case 9:
						content.setText(getString(R.string.storage_full_error));
						break;
						case 7:
						content.setText(getString(R.string.connection_timeout_error));
						break;
						case 8:
						content.setText(getString(R.string.wifi_disconnected_error));
						break;
						case 6:
						content.setText(getString(R.string.storage_unavailable_error));
						break;
						default:
						content.setText(getString(R.string.wifi_disconnected_error));
						break;
					}
					new AlertDialog.Builder(PcFileManagerActivity.this).setTitle(getString(R.string.warning)).
					setView(customView).setNegativeButton(getString(R.string.dialog_confirm_yes), null).create().show();
				}
			});
		}

		@Override
		public void onProgress(long transferredBytes, String currentPath) {
			// Percent of pendingTask's total size: 5,242,880 of 10,485,760 bytes gives 50.
			// Multiplying in long before dividing avoids overflow and keeps precision. The divisor
			// is never zero, because a zero-size item never becomes a pendingTask. A cancelled
			// transfer may still report progress; with pendingTask null nothing is shown.
			DownloadTask task = pendingTask;
			if (task == null) {
				return;
			}
			transferProgressDialog.setProgress((int) (transferredBytes * 100L / task.getTotalSize()));
		}

		/**
		 * Closes the progress dialog without checking pendingTask.
		 */
		@Override
		public void onComplete(String localPath) {
			transferProgressDialog.dismiss();
			// The temporary local copy opens once the transfer completes.
			uiHandler.post(() -> FileOpener.open(new File(localPath)));
		}
	}

	/**
	 * 显示下载结果
	 */
	final void showTaskAddedDialog(int taskCount) {
		// Must run on the UI thread; every caller either posts it through uiHandler or calls it
		// from a dialog click. The count covers only the tasks the caller chose to report. The
		// positive button opens the task manager screen with a slide-in animation.
		loadingDialog.dismiss();
		View customView = View.inflate(this, R.layout.dialog_text, null);
		TextView message = (TextView) customView.findViewById(R.id.dialog_content);
		message.setText(getString(R.string.transfer_task_added, taskCount));
		new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setView(customView)
				.setNegativeButton(getString(R.string.dialog_confirm_yes), null).setPositiveButton(getString(R.string.file_manager_title), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PcFileManagerActivity.this, FileTasksManagerActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
					}
				}).create().show();
	}

	/**
	 * 下载所选的文件
	 */
	private void enqueueDownloads(Set<FileItem> selected) throws StorageException {
		// Both callers run this on a worker thread. A StorageException from getDownloadPath
		// escapes before anything is queued. For each item, a stored task found by PC path and
		// remote path gets its size refreshed and is set aside as a duplicate. Any other item
		// becomes a new task under a unique local name in the download folder. Items whose name
		// gives no usable local name are skipped and appear in neither count.
		String downloadDir = StoragePaths.getDownloadPath();
		// A wait dialog is shown only for more than 50 items, because each item costs a task
		// lookup; for smaller sets the later dismiss calls have nothing to close.
		if (selected.size() > 50) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					loadingDialog.setMessage(getString(R.string.gathering_transfer_task));
					loadingDialog.show();
				}
			});
		}
		// The timestamp is taken once per call, so every new task in this batch carries the same
		// start time.
		long startTime = System.currentTimeMillis();
		// String concatenation turns the host into text; a null host would become "null".
		String pcId = "" + serverInfo.getHost();
		final List<DownloadTask> newTasks = new ArrayList<DownloadTask>();
		final List<DownloadTask> existedTasks = new ArrayList<DownloadTask>();
		for (FileItem fileItem : selected) {
			DownloadTask task = DownloadTaskDao.getInstance().find(fileItem.getPcPath(),
					fileItem.getPath());
			if (task != null) {
				task.setFileSize(fileItem.getSize());
				existedTasks.add(task);
			} else {
				String localName = localFileName(fileItem.getName());
				if (localName == null) {
					continue;
				}
				String outFileName = downloadDir + "/" + localName;
				// The joined path is replaced by whatever getUniqueFileName returns, so the stored
				// output path may differ from downloadDir plus the local name.
				outFileName = FileTasksManager.getUniqueFileName(outFileName);
				task = new DownloadTask(Integer.valueOf(2), Long.valueOf(startTime),
						fileItem.getPcPath(), pcId, fileItem.getSize(), fileItem.getPath(), outFileName);
				newTasks.add(task);
			}
		}
		final List<DownloadTask> allTask = DownloadTaskDao.getInstance().queryAll();
		// Stored tasks and new tasks are counted together, and duplicates are left out because
		// they are already stored. With 990 stored and 20 new, 1010 > 1000, so none are inserted,
		// not even the first 10. The dialog then only offers to open the task manager.
		if (allTask.size() + newTasks.size() > 1000) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					loadingDialog.dismiss();
					View customView = View.inflate(PcFileManagerActivity.this, R.layout.dialog_text, null);
					TextView message = (TextView) customView.findViewById(R.id.dialog_content);
					message.setText(getString(R.string.upload_limited_error, 1000));
					new AlertDialog.Builder(PcFileManagerActivity.this).setTitle(getString(R.string.warning)).setView(customView)
							.setNegativeButton(getString(R.string.dialog_confirm_no), null).setPositiveButton(getString(R.string.file_manager_title), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(PcFileManagerActivity.this, FileTasksManagerActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
								}
							}).create().show();
				}
			});
		} else {
			// New tasks are stored at once. Duplicates are re-queued only if the user presses
			// continue, and then the reported count includes them; choosing show-task-status
			// reports the new tasks alone.
			DownloadTaskDao.getInstance().insertAll(newTasks);
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					loadingDialog.dismiss();
					if (existedTasks.size() != 0) {
						View customView = View.inflate(PcFileManagerActivity.this, R.layout.dialog_text, null);
						TextView message = (TextView) customView.findViewById(R.id.dialog_content);
						message.setText(getString(R.string.duplicate_task_message, existedTasks.size()));
						new AlertDialog.Builder(PcFileManagerActivity.this).setTitle(getString(R.string.warning)).setView(customView)
								.setPositiveButton(getString(R.string.dialog_confirm_continue), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										loadingDialog.setMessage(getString(R.string.gathering_transfer_task));
										loadingDialog.show();
										new Thread() {

											@Override
											public void run() {
												FileTasksManager.getInstance().redownloadTasks(existedTasks);
												uiHandler.post(new Runnable() {

													@Override
													public void run() {
														showTaskAddedDialog(newTasks.size()
																+ existedTasks.size());
													}
												});
											}
										}.start();
									}
								}).setNegativeButton(getString(R.string.show_task_status), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										showTaskAddedDialog(newTasks.size());
									}
								}).create().show();
					} else {
						showTaskAddedDialog(newTasks.size());
					}
				}
			});
		}
	}

	/**
	 * Keeps only the last segment of a remote name and treats backslashes as separators too, so
	 * "C:\docs\a.txt" gives "a.txt". It returns null for a null name or for an empty, "." or ".."
	 * result. Callers then skip the item or show a not-found toast, so a joined local path never
	 * ends in such a segment.
	 */
	private static String localFileName(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name.replace('\\', '/')).getName();
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			return null;
		}
		return base;
	}

	private void requestUploadPermission() {
		// Uploads target the current remote folder, so while the current path is the literal
		// "root" (the path the root-dir menu item loads) the upload is refused with a toast.
		if ("root".equals(fileAdapter.getCurrentPath())) {
			Toast.makeText(this, getString(R.string.circle_mkdir_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String[] permissions = new String[] {
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE"
		};
		// When the request finishes, the permissions are checked again with hasPermissions rather
		// than by reading the granted and denied arrays.
		RequestPermissionHelper.requestPermissions(permissions, (granted, denied) -> {
			onPickPermissionResult(permissions, granted, denied);
		});
	}

	private void onPickPermissionResult(String[] permissions, String[] granted, String[] denied) {
		if (RequestPermissionHelper.hasPermissions(permissions)) {
			openLocalFilePicker();
		} else {
			UiUtils.showLongToastFormat(R.string.exception_permission);
		}
	}

	private void chooseDownloadPath() {
		// The picker is built once. Its choice updates the confirm dialog's path text and is
		// committed to preferences under "download_path". It is reached only from the confirm
		// dialog's button, so downloadPathText is already set.
		if (folderPicker == null) {
			folderPicker = new FolderPicker(this,
					new FolderPicker.PathListener() {

						@Override
						public void onPathSelected(String path) {
							downloadPathText.setText(path);
							editor.putString("download_path", path);
							editor.commit();
						}
					}, null);
		}
		try {
			String defDownloadPath = StoragePaths.getDownloadPath();
			// The picker opens at the current download path; if storage is unavailable, a toast is
			// shown instead.
			folderPicker.open(defDownloadPath);
		} catch (StorageException e) {
			Toast.makeText(this, getString(R.string.sdcard_unavailable_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void downloadFile(final FileItem file) {
		new Thread() {

			@Override
			public void run() {
				try {
					// Runs off the UI thread. Queues the one file as the download dialog queues a
					// selection.
					enqueueDownloads(Collections.singleton(file));
				} catch (StorageException e) {
					uiHandler.post(() -> Toast.makeText(PcFileManagerActivity.this,
							getString(R.string.sdcard_unavailable_error), Toast.LENGTH_SHORT).show());
				}
			}
		}.start();
	}

	/**
	 * 打开本地文件选择器
	 * 
	 */
	private void openLocalFilePicker() {
		// The picker is built once. A pick made while unlicensed starts license verification and
		// queues nothing; otherwise the picked files go to startUpload.
		if (filePicker == null) {
			filePicker = new FilePicker(this,
					new FilePicker.PickListener() {

						@Override
						public void onPicked(Set<FileItem> picked) {
							if (!WpApplication.getInstance().ensureLicensed()) {
								WpApplication.verifyLicense(PcFileManagerActivity.this);
								return;
							}
							startUpload(picked);
						}
					}, null);
		}
		// Reopens at the last browsed local folder, or at the external storage directory the first
		// time. Any exception here, not only a storage one, ends in the storage-unavailable toast.
		try {
			String lastPath = filePicker.getPath();
			if (StringUtils.isEmpty(lastPath)) {
				String defPath = StorageUtils.getExternalDir().getPath();
				filePicker.setPath(defPath);
			} else {
				filePicker.setPath(lastPath);
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.sdcard_unavailable_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传文件
	 */
	private void startUpload(final Set<FileItem> set) {
		// A null or empty set does nothing. This mirrors enqueueDownloads for uploads: on a worker
		// thread, each picked file is matched against stored upload tasks by serverPath and its
		// local path. Matches are set aside, and the rest become new tasks aimed at basePath, the
		// remote folder current when the thread starts. Unlike downloads, each new task gets its
		// own timestamp, and sizes of existing tasks are not refreshed.
		if (set != null && set.size() > 0) {
			if (set.size() > 50) {
				// This wait dialog is shown directly, before the worker starts, instead of being
				// posted.
				loadingDialog.setMessage(getString(R.string.gathering_transfer_task));
				loadingDialog.show();
			}
			new Thread() {

				@Override
				public void run() {
					String basePath = fileAdapter.getCurrentPath();
					String pcId = "" + serverInfo.getHost();
					final List<FolderTask> newTasks = new ArrayList<FolderTask>();
					final List<FolderTask> exisTasks = new ArrayList<FolderTask>();
					for (FileItem fileItem : set) {
						FolderTask transferTask = taskStore.findTaskByPcIdAndPath(
								serverPath, fileItem.getPath());
						if (transferTask != null) {
							exisTasks.add(transferTask);
						} else {
							transferTask = new FolderTask(Integer.valueOf(2),
									Long.valueOf(new Date().getTime()), serverPath, pcId,
									fileItem.getSize(), basePath, fileItem.getPath());
							newTasks.add(transferTask);
						}
					}
					final List<FolderTask> allTask = taskStore.loadAllTasks();
					// The same 1000-task limit as for downloads: if it is exceeded, no new upload
					// task is stored.
					if (allTask.size() + newTasks.size() > 1000) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								loadingDialog.dismiss();
								View customView = View.inflate(PcFileManagerActivity.this, R.layout.dialog_text, null);
								TextView message = (TextView) customView.findViewById(R.id.dialog_content);
								message.setText(getString(R.string.upload_limited_error, 1000));
								new AlertDialog.Builder(PcFileManagerActivity.this).setTitle(getString(R.string.warning)).setView(customView)
										.setNegativeButton(getString(R.string.dialog_confirm_no), null).setPositiveButton(getString(R.string.file_manager_title), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(PcFileManagerActivity.this, FileTasksManagerActivity.class);
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
											}
										}).create().show();
							}
						});
					} else {
						// New tasks are stored first; the duplicate dialog then offers to
						// re-upload the matches or just report the new count.
						taskStore.insertTasks(newTasks);
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								loadingDialog.dismiss();
								if (exisTasks.size() != 0) {
									View customView = View.inflate(PcFileManagerActivity.this, R.layout.dialog_text, null);
									TextView message = (TextView) customView.findViewById(R.id.dialog_content);
									message.setText(getString(R.string.upload_tasks_duplicate_error, exisTasks.size()));
									new AlertDialog.Builder(PcFileManagerActivity.this).setTitle(getString(R.string.warning)).setView(customView)
											.setPositiveButton(getString(R.string.dialog_confirm_continue), new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													loadingDialog.setMessage(getString(R.string.gathering_transfer_task));
													loadingDialog.show();
													new Thread() {

														@Override
														public void run() {
															FileTasksManager.getInstance().reuploadTasks(exisTasks);
															uiHandler.post(new Runnable() {

																@Override
																public void run() {
																	showTaskAddedDialog(newTasks.size()
																			+ exisTasks.size());
																}
															});
														}
													}.start();
												}
											}).setNegativeButton(getString(R.string.show_task_status), new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													showTaskAddedDialog(newTasks.size());
												}
											}).create().show();
								} else {
									showTaskAddedDialog(newTasks.size());
								}
							}
						});
					}
				}
			}.start();
		}
	}

	private void startPendingTransfer() {
		// pendingTask must be set before this is called, and callers show the progress dialog
		// afterwards. Each call rebinds the cancel button, so after a restart from onInterrupted
		// the button stops the newest thread. Cancelling also clears pendingTask, which silences
		// the listener callbacks that check it.
		FileDownloadThread downloadThread = FileTasksManager.startDownloadThread(serverInfo, pendingTask,
				new TransferCallback());
		transferProgressDialog.setButton(getString(R.string.dialog_confirm_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadThread.cancel();
				pendingTask = null;
			}
		});
	}

	/**
	 * Action mode for multi-selection. Item ids 1 (select all) and 0 (download selected), added in
	 * onCreateActionMode, are matched in onActionItemClicked.
	 */
	private class SelectionModeCallback implements ActionMode.Callback {

		/**
		 * Download is refused with a toast when nothing is selected or more than 1000 items are.
		 * Otherwise storage permissions are requested, and the confirm dialog opens only if they
		 * are held afterwards.
		 */
		@Override
		public boolean onActionItemClicked(ActionMode arg0, MenuItem item) {
			switch (item.getItemId()) {
				case 0:
				if (fileAdapter.getSelectedItems().size() == 0) {
					Toast.makeText(PcFileManagerActivity.this, getString(R.string.file_select_prompt),
							Toast.LENGTH_SHORT).show();
				} else if (fileAdapter.getSelectedItems().size() > 1000) {
					Toast.makeText(PcFileManagerActivity.this, getString(R.string.upload_limited_error, 1000),
							Toast.LENGTH_SHORT).show();
				} else {
					String[] permissions = new String[] {
							"android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.READ_EXTERNAL_STORAGE"
					};
					RequestPermissionHelper.requestPermissions(permissions, (granted, denied) -> {
						showDownloadDialogIfPermitted(permissions, granted, denied);
					});
				}
				break;
				case 1:
				fileAdapter.selectAll();
				break;
				default:
				break;
			}
			return true;
		}

		private void showDownloadDialogIfPermitted(String[] permissions, String[] granted, String[] denied) {
			if (RequestPermissionHelper.hasPermissions(permissions)) {
				showDownloadDialog();
			} else {
				UiUtils.showLongToastFormat(R.string.exception_permission);
			}
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(0, 1, 0, getString(R.string.file_manager_select_all)).setIcon(R.drawable.download_icon);
			menu.add(0, 0, 1, getString(R.string.download_selected)).setIcon(R.drawable.continue_icon);
			// Checkboxes show only while the mode is open; onDestroyActionMode hides them again.
			fileAdapter.setCheckboxVisible(true);
			return true;
		}

		/**
		 * The flag is also cleared here so that a mode closed by its own close button leaves the
		 * activity consistent; exitSelectionMode clears it before calling finish, so that path
		 * does not come back round.
		 */
		@Override
		public void onDestroyActionMode(ActionMode arg0) {
			actionModeActive = false;
			fileAdapter.clearSelection();
			fileAdapter.setCheckboxVisible(false);
		}

		/**
		 * Returning false tells the framework the menu was not changed.
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
			return false;
		}
	}

	/**
	 * Back moves up one directory until the root, and only at the root does it leave the activity.
	 * The wait dialog appears only when the parent isn't cached, and refreshTitleTask dismisses it
	 * after the load either way.
	 */
	@Override
	public void onBackPressed() {
		if (!pathNavigator.getRootPath().equals(fileAdapter.getCurrentPath())) {
			String parent = pathNavigator.getParentPath(fileAdapter.getCurrentPath());
			if (!fileAdapter.isCached(parent)) {
				loadingDialog.setMessage(getResources().getString(R.string.please_wait));
				loadingDialog.show();
			}
			fileAdapter.loadDirectory(parent, true, true, refreshTitleTask);
		} else {
			super.onBackPressed();
		}
	}

	private void showDownloadDialog() {
		// StorageException from getDownloadPath aborts before any view is built or shown. The view
		// is inflated once, but the selected size, free space and title are recomputed on every
		// call.
		try {
			String downloadPath = StoragePaths.getDownloadPath();
			if (confirmDialog == null) {
				View customView = View.inflate(this, R.layout.dialog_upload_confirm, null);
				downloadPathText = (TextView) customView.findViewById(R.id.upload_path);
				downloadPathText.setText(downloadPath);
				sizeText = (TextView) customView.findViewById(R.id.upload_size);
				customView.findViewById(R.id.change_path_button).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chooseDownloadPath();
					}
				});
				confirmDialog = new AlertDialog.Builder(this).setView(customView).setPositiveButton(
						getResources().getString(R.string.dialog_confirm_yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Confirming while unlicensed only starts license verification;
								// nothing is queued.
								if (!WpApplication.getInstance().ensureLicensed()) {
									WpApplication.verifyLicense(PcFileManagerActivity.this);
								} else {
									// hasFreeSpace was set by the last size check in
									// showDownloadDialog. It is not recomputed on confirm.
									if (hasFreeSpace) {
										new Thread() {

											@Override
											public void run() {
												try {
													// The selection is read on the worker thread at
													// confirm time. Selection mode is left only after
													// queueing returns without a StorageException.
													enqueueDownloads(fileAdapter.getSelectedItems());
													uiHandler.post(new Runnable() {

														@Override
														public void run() {
															exitSelectionMode();
														}
													});
												} catch (StorageException e) {
													uiHandler.post(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(PcFileManagerActivity.this,
																	getString(R.string.sdcard_unavailable_error), Toast.LENGTH_SHORT).show();
														}
													});
												}
											}
										}.start();
									} else {
										Toast.makeText(PcFileManagerActivity.this, R.string.sdcard_not_available, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}).setNegativeButton(getResources().getString(R.string.dialog_confirm_no), null).create();
			}
			Set<FileItem> selected = fileAdapter.getSelectedItems();
			long freeSpace = StorageUtils.getFreeSpace();
			String freeSpaceString = FileItem.formatSize(freeSpace);
			// Summed as a long so that many large files can't overflow. With 2,000,000,000 bytes
			// selected and 1,500,000,000 free, totalSize >= freeSpace, so the size text turns the
			// warning colour, the title reports storage not available, and confirming only shows a
			// toast. Equal values also count as too little space.
			long totalSize = 0;
			for (FileItem fileItem : selected) {
				totalSize += fileItem.getSize();
			}
			String totalSizeString = FileItem.formatSize(totalSize);
			if (totalSize >= freeSpace) {
				sizeText.setTextColor(getResources().getColor(R.color.login_input));
				confirmDialog.setTitle(getString(R.string.sdcard_not_available));
				hasFreeSpace = false;
			} else {
				sizeText.setTextColor(getResources().getColor(R.color.primary_text));
				confirmDialog.setTitle(getString(R.string.transfer_confirmation_prompt, selected.size()));
				hasFreeSpace = true;
			}
			sizeText.setText(getString(R.string.download_confirm_size, totalSizeString, freeSpaceString));
			confirmDialog.show();
		} catch (StorageException e) {
			Toast.makeText(PcFileManagerActivity.this, getString(R.string.sdcard_unavailable_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here on the main thread, so its posts run on the UI thread.
		uiHandler = new Handler();
		taskStore = UploadTaskDao.getInstance();
		serverInfo = (ConnectionEndpoint) getApp().getCache().get("file_server_info");
		// With no cached endpoint the activity closes before the adapter or dialogs exist;
		// onDestroy checks fileAdapter for null and onPause checks loadingDialog for null for this
		// path.
		if (serverInfo == null) {
			finish();
			return;
		}
		pathNavigator = new WindowsFileBrowser(serverInfo, this);
		String title;
		// The title is the endpoint name when the host is empty or equals the name; otherwise it
		// is the host.
		if (StringUtils.isEmpty(serverInfo.getHost())
				|| serverInfo.getHost().equals(serverInfo.getName())) {
			title = serverInfo.getName();
		} else {
			title = serverInfo.getHost();
		}
		getToolbar().setSubtitleTextAppearance(this, R.style.ToolbarSubText);
		setTitle(title);
		getToolbar().setSubtitle(pathNavigator.getSeparator());
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage(getResources().getString(R.string.please_wait));
		// Progress dialog for previews, filled in by TransferCallback.onProgress; it can't be
		// cancelled by back, only by the button that startPendingTransfer sets.
		transferProgressDialog = new ProgressDialog(this);
		transferProgressDialog.setMessage(getResources().getString(R.string.download_progress));
		transferProgressDialog.setCancelable(false);
		transferProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		transferProgressDialog.setProgress(0);
		setContentView(R.layout.activity_pc_file_manager);
		fileListView = (ListView) findViewById(R.id.file_list);
		fileAdapter = new PcFileListAdapter(
				fileListView, pathNavigator, true);
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(this);
		// Numeric type codes passed to the adapter: only code 2 is set visible, and all four are
		// enabled. onItemClick opens codes 1, 3 and 4 as directories and treats 2 as a file.
		fileAdapter.setTypeVisible(3, false);
		fileAdapter.setTypeVisible(4, false);
		fileAdapter.setTypeVisible(1, false);
		fileAdapter.setTypeVisible(2, true);
		fileAdapter.setTypeEnabled(2, true);
		fileAdapter.setTypeEnabled(1, true);
		fileAdapter.setTypeEnabled(4, true);
		fileAdapter.setTypeEnabled(3, true);
		// An empty selection closes selection mode if it is open; any other selection opens it if
		// needed and shows the count in its title.
		fileAdapter.setSelectionListener(new SelectionListener() {

			@Override
			public void onResult(Set<FileItem> set) {
				final int selectedCount = set.size();
				if (selectedCount == 0) {
					if (actionModeActive) {
						exitSelectionMode();
					}
				} else {
					enterSelectionMode();
					actionMode.setTitle(getString(R.string.file_item_selected_count,
							selectedCount));
				}
			}
		});
		// The first listing comes from the app cache under "init_files" and is shown as the root's
		// contents, so no load runs at start.
		fileAdapter.setItems((List<FileEntry>) getApp().getCache().get("init_files"),
				pathNavigator.getRootPath());
		try {
			// If the first item can't be read, serverPath takes the PC's name, by which the task
			// list finds the PC.
			serverPath = fileAdapter.getItem(0).getPcPath();
		} catch (Exception e) {
			serverPath = serverInfo.getName();
		}
	}

	@Override
	protected void onDestroy() {
		// Turns off the adapter's directory cache once the screen is gone.
		super.onDestroy();
		if (fileAdapter != null) {
			fileAdapter.setCacheEnabled(false);
		}
	}

	/**
	 * In selection mode a tap only toggles the row. Directory types load their path, with the wait
	 * dialog shown only when the path isn't cached. A file opens a three-choice menu; its first
	 * label differs for video files, but both labels lead to the same preview action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (actionModeActive) {
			fileAdapter.toggleSelection(position);
			return;
		}
		final FileItem item = fileAdapter.getItem(position);
		switch (item.getType()) {
			case 1:
			case 3:
			case 4:
			String path = item.getPath();
			if (!fileAdapter.isCached(path)) {
				loadingDialog.setMessage(getResources().getString(R.string.please_wait));
				loadingDialog.show();
			}
			fileAdapter.loadDirectory(path, true, true,
					refreshTitleTask);
			break;
			case 2:
			String[] items;
			if (FileUtils.isVideo(item.getName())) {
				items = new String[] {
						getString(R.string.preview_video),
						getString(R.string.download_file),
						getString(R.string.download_selected)
				};
			} else {
				items = new String[] {
						getString(R.string.preview_online_title),
						getString(R.string.download_file),
						getString(R.string.download_selected)
				};
			}
			new AlertDialog.Builder(PcFileManagerActivity.this).setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int which) {
					// Each choice requires a license; when unlicensed, verification starts
					// instead.
					if (!WpApplication.getInstance().ensureLicensed()) {
						WpApplication.verifyLicense(PcFileManagerActivity.this);
					} else {
						switch (which) {
							case 0: {
								String[] permissions = new String[] {
										"android.permission.WRITE_EXTERNAL_STORAGE",
										"android.permission.READ_EXTERNAL_STORAGE"
								};
								if (RequestPermissionHelper.hasPermissions(permissions)) {
									// Preview downloads into PCController/tmpfile under external
									// storage and opens the file when done. Files up to 10,485,760
									// bytes start at once, and larger ones ask for confirmation
									// first. A zero-size file skips the transfer: its local file
									// is created and deleted again, IOExceptions are ignored, and
									// nothing opens.
									if (item.getSize() <= 10485760L) {
										try {
											String localName = localFileName(item.getName());
											if (localName == null) {
												Toast.makeText(PcFileManagerActivity.this,
														getString(R.string.file_not_found_error), Toast.LENGTH_SHORT).show();
												return;
											}
											String outFileName = StorageUtils.getExternalDir().getPath() + "/" + "PCController" + "/"
													+ "tmpfile" + "/" + localName;
											outFileName = FileTasksManager.getUniqueFileName(outFileName);
											if (item.getSize() != 0) {
												pendingTask = new DownloadTask(
														Integer.valueOf(1),
														Long.valueOf(new Date().getTime()),
														item.getPcPath(), serverInfo.getHost(),
														item.getSize(), item.getPath(), outFileName);
												startPendingTransfer();
												transferProgressDialog.show();
												transferProgressDialog.setProgress(0);
											} else {
												File file = new File(outFileName);
												try {
													FileUtils.makeDirs(file.getParent());
													file.createNewFile();
													FileChecks.deleteFile(new File(outFileName));
												} catch (IOException e) {
												}
											}
										} catch (StorageException e) {
											Toast.makeText(PcFileManagerActivity.this,
													getString(R.string.sdcard_unavailable_error), Toast.LENGTH_SHORT).show();
										}
									} else {
										View customView = View.inflate(PcFileManagerActivity.this, R.layout.dialog_text, null);
										final TextView message = (TextView) customView.findViewById(R.id.dialog_content);
										message.setText(getString(R.string.download_preview_unsupported_error));
										new AlertDialog.Builder(PcFileManagerActivity.this).setTitle(getString(R.string.warning)).setView(customView)
												.setNegativeButton(getString(R.string.dialog_confirm_no), null).setPositiveButton(getString(R.string.dialog_confirm_yes), new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														try {
															String localName = localFileName(item.getName());
															if (localName == null) {
																Toast.makeText(PcFileManagerActivity.this,
																		getString(R.string.file_not_found_error), Toast.LENGTH_SHORT).show();
																return;
															}
															String outFileName = StorageUtils.getExternalDir().getPath() + "/" + "PCController" + "/"
																	+ "tmpfile" + "/" + localName;
															outFileName = FileTasksManager.getUniqueFileName(outFileName);
															pendingTask = new DownloadTask(
																	Integer.valueOf(1),
																	Long.valueOf(new Date().getTime()),
																	item.getPcPath(), serverInfo.getHost(),
																	item.getSize(), item.getPath(), outFileName);
															startPendingTransfer();
															transferProgressDialog.show();
															transferProgressDialog.setProgress(0);
														} catch (StorageException e) {
															Toast.makeText(PcFileManagerActivity.this,
																	getString(R.string.sdcard_unavailable_error), Toast.LENGTH_SHORT).show();
														}
													}
												}).create().show();
									}
								} else {
									// Without permissions they are requested and only a refusal is
									// reported; after a grant the user must pick preview again.
									RequestPermissionHelper.requestPermissions(permissions, (granted, denied) -> {
										if (!RequestPermissionHelper.hasPermissions(permissions)) {
											UiUtils.showLongToastFormat(R.string.exception_permission);
										}
									});
								}
								break;
							}
							case 1:
							// Queues this one file as a normal download task.
							downloadFile(item);
							break;
							case 2:
							// Enters selection mode with the tapped row already selected.
							enterSelectionMode();
							fileAdapter.setItemSelected(position, true);
							break;
						}
					}
				}
			}).create().show();
			break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.import_file:
			requestUploadPermission();
			break;
			case R.id.task_manager:
			Intent intent = new Intent(this, FileTasksManagerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
			break;
			case R.id.refresh_dir:
			loadingDialog.setMessage(getResources().getString(R.string.please_wait));
			loadingDialog.show();
			// Refresh always shows the wait dialog and reloads the current path, passing false as
			// the second argument where the other navigation calls pass true.
			fileAdapter.loadDirectory(fileAdapter.getCurrentPath(), false, true,
					refreshTitleTask);
			break;
			case R.id.multi_selection:
			enterSelectionMode();
			actionMode.setTitle(getString(R.string.multi_selection));
			break;
			case R.id.disconnect:
			finish();
			break;
			case R.id.root_dir:
			// "root" is loaded as a literal path, the same literal requestUploadPermission refuses
			// uploads for.
			if (!fileAdapter.isCached("root")) {
				loadingDialog.setMessage(getResources().getString(R.string.please_wait));
				loadingDialog.show();
			}
			fileAdapter.loadDirectory("root", true, true,
					refreshTitleTask);
			break;
			case R.id.file_sort:
			new AlertDialog.Builder(PcFileManagerActivity.this).setTitle(getString(R.string.file_sort)).setSingleChoiceItems(new String[] {
					getString(R.string.file_sort_name_asc),
					getString(R.string.file_sort_size_asc),
					getString(R.string.file_sort_time_asc),
					getString(R.string.file_sort_type_asc),
					getString(R.string.file_sort_name_desc),
					getString(R.string.file_sort_size_desc),
					getString(R.string.file_sort_time_desc)
			}, sortOption, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dialog positions 0 to 6 map to the adapter sorts by name, size, time and
					// type ascending, then name, size and time descending.
					sortOption = which;
					dialog.dismiss();
					switch (sortOption) {
						case 0:
						fileAdapter.sortByName(false);
						break;
						case 1:
						fileAdapter.sortByDetail(false);
						break;
						case 2:
						fileAdapter.sortByTime(false);
						break;
						case 3:
						fileAdapter.sortByType(false);
						break;
						case 4:
						fileAdapter.sortByName(true);
						break;
						case 5:
						fileAdapter.sortByDetail(true);
						break;
						case 6:
						fileAdapter.sortByTime(true);
						break;
						default:
						break;
					}
				}
			}).create().show();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Closes the wait dialog and folder picker before the activity pauses; the null checks
		// cover an activity that finished early in onCreate.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		if (folderPicker != null) {
			folderPicker.dismiss();
		}
		super.onPause();
	}

	public void enterSelectionMode() {
		// Calling this again while the mode is open does nothing, so actionMode keeps the mode
		// returned by startSupportActionMode.
		if (!actionModeActive) {
			actionModeActive = true;
			actionMode = startSupportActionMode(new SelectionModeCallback());
		}
	}

	public void exitSelectionMode() {
		if (actionModeActive) {
			// The flag is cleared before finish, so onDestroyActionMode, or a selection change it
			// triggers, finds it false and does not finish the mode a second time.
			actionModeActive = false;
			actionMode.finish();
			actionMode = null;
		}
	}
}
