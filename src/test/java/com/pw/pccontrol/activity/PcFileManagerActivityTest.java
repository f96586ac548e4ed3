/*
 * Exercises the remote file screen in Robolectric against an in-process PcServer on the loopback
 * address. The server serves a temporary folder, which the screen lists as drive C:. Each test
 * seeds that folder with files of known size and age and opens the screen with a first listing
 * placed in the application cache. It then clicks items and menus and waits through TaskRig.await
 * for background listings, dialogs and transfers to appear. Where a licence check opens the
 * purchase screen instead of transferring, the test calls the private method behind that step
 * through reflection (call, inner, getField, setField). It then checks the download and upload
 * task stores and the dialog that follows.
 */
package com.pw.pccontrol.activity;

import android.app.Activity;
import com.welsabex.support.activity.WPengVersionActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.pw.pccontrol.activity.task.TaskRig;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.DownloadTaskDao;
import com.welsabex.support.FileEntry;
import com.welsabex.support.FileItem;
import com.welsabex.support.FileServerClient;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.FolderTask;
import com.welsabex.support.LocalFileListAdapter;
import com.welsabex.support.UploadTaskDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import pcserver.PcServer;

/**
 * The remote files screen against the PC program's stand-in serving a real folder as drive C:.
 */
@RunWith(RobolectricTestRunner.class)
public class PcFileManagerActivityTest {
	/**
	 * The served folder is a fresh temporary directory for every test, so files written in one
	 * test never show up in another's listing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started in setUp and stopped in tearDown; listingFailuresShowTheirMessages also changes its
	 * version and stops it early to provoke errors.
	 */
	private PcServer server;
	private File folder;
	/**
	 * open puts this same object in the cache, and listingFailuresShowTheirMessages relies on that
	 * by changing its password after the screen is open.
	 */
	private ConnectionEndpoint endpoint;

	@Before
	public void setUp() throws Exception {
		// Reset before the screen or any task store is touched in this test.
		TaskRig.reset();
		// Storage permissions are granted up front so the download folder and the local file
		// picker can be used; aRefusedStoragePermissionIsReported denies them again.
		shadowOf(WpApplication.getInstance()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE");
		folder = tmp.newFolder("pc");
		// These sizes and ages feed the later checks: a.txt is 5 bytes and 3000 s old, b.log 2048
		// bytes and 1000 s old, so together they make 2053 bytes, shown as "2.0 KB".
		write("a.txt", 5, 3000);
		write("b.log", 2048, 1000);
		write("docs/c.txt", 10, 2000);
		// The name and password given to the server must match those set on the endpoint below,
		// and the endpoint's port is read back from the server.
		server = new PcServer("office", "secret", folder, 0, "127.0.0.1");
		endpoint = new ConnectionEndpoint();
		endpoint.setHost("127.0.0.1");
		endpoint.setPort("" + server.getPort());
		endpoint.setName("office");
		endpoint.setPassword("secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Creates missing parent folders for nested names such as docs/c.txt, fills the file with size
	 * zero bytes, then backdates it; secondsOld 3000 sets the modified time 3,000,000 ms before
	 * now.
	 */
	private File write(String name, int size, long secondsOld) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		file.setLastModified(System.currentTimeMillis() - secondsOld * 1000);
		return file;
	}

	/** Starts the screen as MainActivity.openFileManager does. */
	private PcFileManagerActivity open() throws Exception {
		// The first listing is fetched over the network from the "root" path, which answers with
		// the drive list, and is handed to the screen through the two cache keys it reads when it
		// starts.
		List<FileEntry> files = FileServerClient.listFiles(endpoint, "root", null);
		WpApplication.getInstance().getCache().put("init_files", files);
		WpApplication.getInstance().getCache().put("file_server_info", endpoint);
		Intent intent = new Intent(WpApplication.getInstance(), PcFileManagerActivity.class);
		// setup takes the activity through create, start and resume, so its list and toolbar are
		// ready when this returns.
		return Robolectric.buildActivity(PcFileManagerActivity.class, intent).setup().get();
	}

	/**
	 * The parent entry (type 4) is recorded as "..", so an expected list reads like a directory,
	 * e.g. "..", a.txt, b.log, docs inside C:.
	 */
	private static List<String> names(PcFileManagerActivity activity) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < activity.fileAdapter.getCount(); i++) {
			FileItem item = activity.fileAdapter.getItem(i);
			names.add(item.getType() == 4 ? ".." : item.getName());
		}
		return names;
	}

	private static void openFolder(PcFileManagerActivity activity, String name, String path) throws Exception {
		// The name must be in the current list, since indexOf gives -1 otherwise; the wait needs
		// both the new path and a non-empty list, so callers can index into the new listing right
		// away.
		activity.onItemClick(null, null, names(activity).indexOf(name), 0);
		TaskRig.await(() -> path.equals(activity.fileAdapter.getCurrentPath()) && !names(activity).isEmpty());
	}

	private static Object call(Object target, String method, Object... args) throws Exception {
		// Matches on name and argument count only, not parameter types, and searches only methods
		// declared on the target's own class, not inherited ones.
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	private static Object inner(PcFileManagerActivity activity, String name) throws Exception {
		// Builds a non-static inner class of the activity from its binary name; its constructor
		// takes the enclosing activity as its only argument.
		Class<?> type = Class.forName(PcFileManagerActivity.class.getName() + "$" + name);
		Constructor<?> constructor = type.getDeclaredConstructor(PcFileManagerActivity.class);
		constructor.setAccessible(true);
		return constructor.newInstance(activity);
	}

	private static String dialogText(AlertDialog dialog) {
		// Works only for dialogs whose custom layout holds the dialog_content text view.
		return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
	}

	/** The licence check said no, and the screens it opened are set aside. */
	private static String pickerPath(AlertDialog picker) {
		// Reads the folder the picker dialog's list adapter is showing, so callers can wait until
		// its background load reaches the external storage root.
		ListView list = (ListView) picker.findViewById(R.id.picker_list);
		return ((LocalFileListAdapter) list.getAdapter()).getCurrentPath();
	}

	private static AlertDialog latestDialog() {
		// Robolectric keeps the most recently shown dialog; tests compare it with dialogs held
		// earlier to tell that a background step has shown a new one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void browsesDrivesFoldersParentRootAndRefresh() throws Exception {
		PcFileManagerActivity activity = open();
		// At the root the only entry is the drive.
		assertEquals(Arrays.asList("C:"), names(activity));
		openFolder(activity, "C:", "C:");
		assertEquals(Arrays.asList("..", "a.txt", "b.log", "docs"), names(activity));
		assertEquals("C:", activity.getToolbar().getSubtitle().toString());
		openFolder(activity, "docs", "C:\\docs");
		assertEquals(Arrays.asList("..", "c.txt"), names(activity));
		// Back goes up one level to C: instead of closing the screen.
		activity.onBackPressed();
		TaskRig.await(() -> "C:".equals(activity.fileAdapter.getCurrentPath()));
		// d.txt is created after C: was listed, so it can only appear once refresh fetches the
		// folder again.
		write("d.txt", 1, 0);
		activity.onMenuItemClick(new RoboMenuItem(R.id.refresh_dir));
		TaskRig.await(() -> names(activity).contains("d.txt"));
		activity.onMenuItemClick(new RoboMenuItem(R.id.root_dir));
		TaskRig.await(() -> "root".equals(activity.fileAdapter.getCurrentPath()));
		assertEquals(Arrays.asList("C:"), names(activity));
		// The Java literal "\\" is a single backslash, the subtitle shown at the root.
		assertEquals("\\", activity.getToolbar().getSubtitle().toString());
	}

	@Test
	public void downloadsTheSelectionIntoTheChosenFolderAndOffersDuplicatesAgain() throws Exception {
		PcFileManagerActivity activity = open();
		openFolder(activity, "C:", "C:");
		activity.onMenuItemClick(new RoboMenuItem(R.id.multi_selection));
		Object selectionMode = inner(activity, "SelectionModeCallback");
		// Action item 1 selects the entries; two are selected, and the "2.0 KB" size below (2048 +
		// 5 bytes) shows they are a.txt and b.log.
		call(selectionMode, "onActionItemClicked", null, new RoboMenuItem(1));
		assertEquals(2, activity.fileAdapter.getSelectedItems().size());
		// Action item 0 asks to download the selection and opens the confirm dialog.
		call(selectionMode, "onActionItemClicked", null, new RoboMenuItem(0));
		AlertDialog confirm = latestDialog();
		String defaultPath = Environment.getExternalStorageDirectory().getPath() + "/PCController/download";
		TextView path = (TextView) confirm.findViewById(R.id.upload_path);
		assertEquals(defaultPath, path.getText().toString());
		assertEquals("Download 2 files?", shadowOf(confirm).getTitle().toString());
		assertTrue(((TextView) confirm.findViewById(R.id.upload_size)).getText().toString().startsWith("Size: 2.0 KB, free: "));
		// The folder picker opens at the nearest folder that exists and hands back the one chosen.
		confirm.findViewById(R.id.change_path_button).performClick();
		AlertDialog picker = latestDialog();
		// The picker lists folders in the background, so the wait lets its load reach the storage
		// root first.
		TaskRig.await(() -> Environment.getExternalStorageDirectory().getPath().equals(pickerPath(picker)));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
		// Confirming stops at the licence check: nothing is queued.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertPurchaseOpened(activity);
		// The refusal happens before any task is stored.
		assertTrue(DownloadTaskDao.getInstance().queryAll().isEmpty());
		// Behind it, the confirm button's thread queues the selection.
		Set<FileItem> selected = activity.fileAdapter.getSelectedItems();
		// Calls the step behind the licence check directly, with the same selected set the confirm
		// button would pass.
		call(activity, "enqueueDownloads", selected);
		// The result dialog is shown from a background step; the wait lasts until a dialog newer
		// than both the picker and the confirm dialog appears.
		TaskRig.await(() -> latestDialog() != picker && latestDialog() != confirm);
		assertEquals("2 transfer tasks were added.", dialogText(latestDialog()));
		assertEquals(2, DownloadTaskDao.getInstance().queryAll().size());
		// The local path is the folder chosen in the picker plus the file name, so the picker's
		// choice reached the queued task.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/a.txt",
				DownloadTaskDao.getInstance().find("office", "C:\\a.txt").getLocalFilePath());
		// The result dialog's positive button opens the task list screen.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FileTasksManagerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The same files again are offered for download again; queued again, a task takes the size the listing shows now.
		activity.fileAdapter.getItem(names(activity).indexOf("a.txt")).setLength(900);
		AlertDialog added = latestDialog();
		call(activity, "enqueueDownloads", selected);
		TaskRig.await(() -> latestDialog() != added);
		// Both files are already stored, so the screen asks before queueing them; until the
		// answer, the store still holds two tasks.
		assertEquals("2 of the files are already in the task list. Download them again?", dialogText(latestDialog()));
		assertEquals(2, DownloadTaskDao.getInstance().queryAll().size());
		AlertDialog again = latestDialog();
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TaskRig.await(() -> latestDialog() != again);
		assertEquals(900, DownloadTaskDao.getInstance().find("office", "C:\\a.txt").getTotalSize());
	}

	@Test
	public void previewDownloadsTheFileToTheTemporaryFolderAndOpensIt() throws Exception {
		PcFileManagerActivity activity = open();
		openFolder(activity, "C:", "C:");
		int position = names(activity).indexOf("a.txt");
		activity.onItemClick(null, null, position, 0);
		// Item 0 of the single file's menu starts a preview.
		shadowOf(latestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertPurchaseOpened(activity);
		// When the purchase screen opens, no transfer is left pending.
		assertEquals(null, getField(activity, "pendingTask"));
		// Behind the licence check the preview starts as the menu starts it.
		FileItem item = activity.fileAdapter.getItem(position);
		File local = new File(Environment.getExternalStorageDirectory(), "PCController/tmpfile/a.txt");
		// The task is built from the listed item, with its local copy under PCController/tmpfile,
		// so startPendingTransfer runs the same path the preview would.
		setField(activity, "pendingTask", new DownloadTask(1, System.currentTimeMillis(), item.getPcPath(),
				"127.0.0.1", item.getSize(), item.getPath(), local.getPath()));
		call(activity, "startPendingTransfer");
		// The started intent wraps the ACTION_VIEW intent in EXTRA_INTENT, so the view intent is
		// read from that extra.
		Intent opened = waitForStartedActivity();
		// 5 bytes is a.txt's full size, so the whole file reached the temporary folder before the
		// viewer was started.
		assertEquals(5, local.length());
		Intent view = opened.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().endsWith("a.txt"));
	}

	@Test
	public void fileMenuDownloadsTheFileAndImportUploadsAPickedFileToTheFolder() throws Exception {
		PcFileManagerActivity activity = open();
		// At the root there is no folder to upload into, so import only shows a toast.
		activity.onMenuItemClick(new RoboMenuItem(R.id.import_file));
		assertEquals(activity.getString(R.string.circle_mkdir_error), ShadowToast.getTextOfLatestToast());
		openFolder(activity, "C:", "C:");
		int position = names(activity).indexOf("a.txt");
		activity.onItemClick(null, null, position, 0);
		// Item 1 of the file menu is download.
		shadowOf(latestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertPurchaseOpened(activity);
		assertTrue(DownloadTaskDao.getInstance().queryAll().isEmpty());
		call(activity, "downloadFile", activity.fileAdapter.getItem(position));
		TaskRig.await(() -> DownloadTaskDao.getInstance().queryAll().size() == 1);
		assertEquals("C:\\a.txt", DownloadTaskDao.getInstance().queryAll().get(0).getRemotePath());

		// A 7-byte file in the external storage root, where the picker opens.
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[7]);
		}
		activity.onMenuItemClick(new RoboMenuItem(R.id.import_file));
		AlertDialog picker = latestDialog();
		ListView list = (ListView) picker.findViewById(R.id.picker_list);
		LocalFileListAdapter files = (LocalFileListAdapter) list.getAdapter();
		TaskRig.await(() -> Environment.getExternalStorageDirectory().getPath().equals(files.getCurrentPath()));
		// Clicking the photo's row checks it in the picker.
		for (int i = 0; i < files.getCount(); i++) {
			if (files.getItem(i).getName().equals("photo.jpg")) {
				list.performItemClick(null, i, 0);
			}
		}
		assertEquals(1, files.getCheckedEntries().size());
		// The checked entries are copied into a new set before the picker closes, and that copy is
		// what startUpload receives below.
		Set<FileItem> picked = new java.util.HashSet<>(files.getCheckedEntries());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertPurchaseOpened(activity);
		assertTrue(UploadTaskDao.getInstance().loadAllTasks().isEmpty());
		call(activity, "startUpload", picked);
		TaskRig.await(() -> UploadTaskDao.getInstance().loadAllTasks().size() == 1);
		FolderTask upload = UploadTaskDao.getInstance().loadAllTasks().get(0);
		// The upload targets the folder being browsed.
		assertEquals("C:", upload.getPcFileDir());
		assertEquals(photo.getPath(), upload.getLocalPath());
		// Uploaded again after the file changed, the task takes the file's new size.
		TaskRig.await(() -> latestDialog() != picker);
		// The photo is rewritten so its size becomes 12 bytes, the size the last wait expects the
		// renewed task to hold.
		TaskRig.randomFile(photo, 12);
		AlertDialog added = latestDialog();
		call(activity, "startUpload", picked);
		TaskRig.await(() -> latestDialog() != added);
		// The positive button confirms uploading the already-listed file again.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TaskRig.await(() -> UploadTaskDao.getInstance().loadAllTasks().get(0).getTotalSize() == 12);
	}

	@Test
	public void sortOrders() throws Exception {
		PcFileManagerActivity activity = open();
		// e.bin, 9000 bytes and 500 s old, is written before C: is opened, so the C: listing
		// includes it.
		write("e.bin", 9000, 500);
		openFolder(activity, "C:", "C:");
		List<List<String>> orders = new ArrayList<>();
		// Tries the seven choices of the sort dialog in order; each result skips the ".." entry at
		// index 0.
		for (int which = 0; which < 7; which++) {
			activity.onMenuItemClick(new RoboMenuItem(R.id.file_sort));
			shadowOf(latestDialog()).clickOnItem(which);
			shadowOf(Looper.getMainLooper()).idle();
			orders.add(names(activity).subList(1, names(activity).size()));
		}
		assertEquals(Arrays.asList(
				Arrays.asList("a.txt", "b.log", "docs", "e.bin"),
				// files by byte count (the size text "8.8 KB" > "5 B" > "2.0 KB" would order them otherwise), then folders
				Arrays.asList("a.txt", "b.log", "e.bin", "docs"),
				Arrays.asList("a.txt", "b.log", "e.bin", "docs"),
				Arrays.asList("e.bin", "b.log", "a.txt", "docs"),
				Arrays.asList("e.bin", "docs", "b.log", "a.txt"),
				Arrays.asList("docs", "e.bin", "b.log", "a.txt"),
				Arrays.asList("docs", "e.bin", "b.log", "a.txt")), orders);
	}

	@Test
	public void theThousandTaskCap() throws Exception {
		PcFileManagerActivity activity = open();
		openFolder(activity, "C:", "C:");
		activity.onMenuItemClick(new RoboMenuItem(R.id.multi_selection));
		Object selectionMode = inner(activity, "SelectionModeCallback");
		// With nothing selected, download only shows the select prompt.
		call(selectionMode, "onActionItemClicked", null, new RoboMenuItem(0));
		assertEquals(activity.getString(R.string.file_select_prompt), ShadowToast.getTextOfLatestToast());
		List<DownloadTask> stored = new ArrayList<>();
		// 999 stored tasks plus the two selected files would make 1001, one past the 1000 limit,
		// so nothing is added and the count stays 999.
		for (int i = 0; i < 999; i++) {
			stored.add(new DownloadTask(4, (long) i, "office", "127.0.0.1", 1, "C:\\old" + i, "/old" + i));
		}
		DownloadTaskDao.getInstance().insertAll(stored);
		call(selectionMode, "onActionItemClicked", null, new RoboMenuItem(1));
		AlertDialog before = latestDialog();
		call(activity, "enqueueDownloads", activity.fileAdapter.getSelectedItems());
		TaskRig.await(() -> latestDialog() != before);
		assertEquals("At most 1000 tasks can be kept. Remove finished tasks first.", dialogText(latestDialog()));
		assertEquals(999, DownloadTaskDao.getInstance().queryAll().size());
	}

	@Test
	public void theDownloadDialogTellsWhenTheSelectionDoesNotFit() throws Exception {
		try (RandomAccessFile huge = new RandomAccessFile(new File(folder, "huge.iso"), "rw")) {
			// Setting the length to 2^43 bytes (8 TiB) without writing data gives a listed size
			// above the free space of the download folder.
			huge.setLength(1L << 43);
		}
		PcFileManagerActivity activity = open();
		openFolder(activity, "C:", "C:");
		activity.onMenuItemClick(new RoboMenuItem(R.id.multi_selection));
		Object selectionMode = inner(activity, "SelectionModeCallback");
		call(selectionMode, "onActionItemClicked", null, new RoboMenuItem(1));
		call(selectionMode, "onActionItemClicked", null, new RoboMenuItem(0));
		AlertDialog confirm = latestDialog();
		assertEquals("Not enough free space", shadowOf(confirm).getTitle().toString());
		TextView size = (TextView) confirm.findViewById(R.id.upload_size);
		// The size line is drawn in the login_input colour when the selection does not fit.
		assertEquals(activity.getColor(R.color.login_input), size.getCurrentTextColor());
	}

	@Test
	public void aRefusedStoragePermissionIsReported() throws Exception {
		// Overrides the grant made in setUp.
		shadowOf(WpApplication.getInstance()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE");
		PcFileManagerActivity activity = open();
		openFolder(activity, "C:", "C:");
		activity.onMenuItemClick(new RoboMenuItem(R.id.import_file));
		shadowOf(Looper.getMainLooper()).idle();
		// Import starts another activity first; its result is delivered while the permissions are
		// still denied, and the screen reports the refusal with a toast.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.exception_permission), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void transferErrorCodesShowTheirMessages() throws Exception {
		PcFileManagerActivity activity = open();
		// A pending task is set first, as a running transfer would have one, before the error
		// codes are fed in.
		setField(activity, "pendingTask", new DownloadTask(1, 0L, "office", "127.0.0.1", 5, "C:\\a.txt", "/a.txt"));
		Object callback = inner(activity, "TransferCallback");
		// Indexed by code - 1; codes 2 and 4 both map to unrecoverable_error.
		int[] messages = {R.string.io_error, R.string.unrecoverable_error, R.string.access_denied_error,
				R.string.unrecoverable_error, R.string.write_permission_denied_error, R.string.storage_unavailable_error,
				R.string.connection_timeout_error, R.string.wifi_disconnected_error, R.string.storage_full_error};
		for (int code = 1; code <= 9; code++) {
			call(callback, "onError", code, "/a.txt");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("code " + code, activity.getString(messages[code - 1]), dialogText(latestDialog()));
		}
		// Cancelled, the transfer's late progress report is ignored.
		setField(activity, "pendingTask", null);
		// Nothing is asserted: the test only requires that a progress report arriving with no
		// pending task does not throw.
		call(callback, "onProgress", 3L, "/a.txt");
	}

	@Test
	public void listingsReachTheListsOnTheUiThread() throws Exception {
		PcFileManagerActivity activity = open();
		ListView files = (ListView) activity.findViewById(R.id.file_list);
		// Position 0 at the root is the C: drive.
		activity.onItemClick(null, null, 0, 0);
		// The main looper is not run while waiting, so the listing has been loaded but not yet
		// handed to the list, and both must still report the same count.
		awaitLoaded(activity.fileAdapter);
		// Until the UI thread takes a listing, each list and its adapter agree on the count.
		assertEquals(files.getCount(), activity.fileAdapter.getCount());
		TaskRig.await(() -> "C:".equals(activity.fileAdapter.getCurrentPath()));
		// An empty file gives the picker's folder something to list.
		new File(Environment.getExternalStorageDirectory(), "photo.jpg").createNewFile();
		activity.onMenuItemClick(new RoboMenuItem(R.id.import_file));
		ListView picker = (ListView) latestDialog().findViewById(R.id.picker_list);
		awaitLoaded(picker.getAdapter());
		assertEquals(picker.getCount(), picker.getAdapter().getCount());
	}

	/** Waits for an adapter's load thread to end, without running the UI thread. */
	private static void awaitLoaded(Object adapter) throws Exception {
		// Gives up after 15 seconds, polling every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		// Reads the adapter's private loading flag, which getField finds only when it is declared
		// on the adapter's own class.
		while ((Boolean) getField(adapter, "loading")) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void listingFailuresShowTheirMessages() throws Exception {
		PcFileManagerActivity activity = open();
		// The wrong password reaches the server because the screen uses this same endpoint object.
		endpoint.setPassword("wrong");
		activity.onItemClick(null, null, 0, 0);
		TaskRig.await(() -> activity.getString(R.string.pc_password_error).equals(ShadowToast.getTextOfLatestToast()));
		endpoint.setPassword("secret");
		// Changing the version the server reports makes the listing fail with the version message.
		server.version = 3;
		activity.onItemClick(null, null, 0, 0);
		TaskRig.await(() -> activity.getString(R.string.pc_version_error).equals(ShadowToast.getTextOfLatestToast()));
		server.stop();
		activity.onItemClick(null, null, 0, 0);
		TaskRig.await(() -> activity.getString(R.string.pc_connection_error).equals(ShadowToast.getTextOfLatestToast()));
		// After all three failures the screen is still at the root.
		assertEquals("root", activity.fileAdapter.getCurrentPath());
	}

	private static Intent waitForStartedActivity() throws Exception {
		// A one-element array lets the lambda pass out the intent it found.
		Intent[] started = new Intent[1];
		// Polls the application's shadow, not the activity's, for the next started intent.
		TaskRig.await(() -> (started[0] = shadowOf(WpApplication.getInstance()).getNextStartedActivity()) != null);
		return started[0];
	}

	private static Object getField(Object target, String name) throws Exception {
		// getDeclaredField looks only at the target's own class, not its superclasses.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** The licence gate refused: the purchase screen opens. */
	private static void assertPurchaseOpened(Activity activity) {
		// getNextStartedActivity consumes the recorded intent, so each call checks a separate
		// start.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WPengVersionActivity.class.getName(), next.getComponent().getClassName());
	}
}
