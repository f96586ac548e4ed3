/*
 * Packs files into a JSON archive of Base64 entries, then uploads it to the backup API, shares it
 * through an ACTION_SEND intent, or reads, parses and restores it. writeArchive is the shared step
 * behind shareAsync and createArchive. After a successful upload, the local archive is remembered
 * under its server id so getCachedPath can find it while the file still exists.
 */
package com.welsabex.support;

import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.welsabex.http.ApiUrls;
import com.welsabex.http.ResponseStatus;
import com.welsabex.http.Json;
import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.AppUtils;
import com.welsabex.utils.FileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtils {

	/**
	 * Maps a server backup id to the local archive uploaded under it; static, so entries last only
	 * as long as the process.
	 */
	private static Map<Long,String> pathCache = new HashMap<>();
	/**
	 * When set, it supplies the backup paths instead of the shared_prefs listing.
	 */
	private static ShareListener shareListener;

	/**
	 * The trimmed path becomes the upload comment, and a null path is sent as an empty one; if no
	 * archive could be written, the callback gets an error before any request is made.
	 */
	public static void shareAsync(String path, List<String> children, DataCallback<Void> callback) {
		if (path != null) path = path.trim();

		Archive arc = new Archive();
		arc.path = path;
		final File file = writeArchive(arc, children, FileOpener.getCacheDir().getAbsolutePath());
		if (file == null) {
			callback.onError(AppUtils.getString(R.string.pw_backup_fail));
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("comment", path == null ? "" : path);
		// The whole archive file is Base64-encoded again here, so its entries, already Base64
		// inside the JSON, are encoded twice in the request.
		params.put("content", Base64.encodeToString(FileUtils.readFileBytesLocked(file), Base64.NO_WRAP));
		// The cloud copy is remembered under its id, so restoring it again needs no download.
		new GsonApiRequest<BackupInfo>("POST", ApiUrls.UPLOAD_BACKUP_URL, params, null) {
			@Override
			protected void onResponse(HttpResponse<BackupInfo> response, ResponseStatus result) {
				// Success needs both a successful status and a body with data; otherwise the
				// server's message goes to the callback.
				if (result.isSuccess() && response.data != null) {
					pathCache.put(response.data.id, file.getAbsolutePath());
					callback.onSuccess(null);
				} else {
					callback.onError(result.getMessage());
				}
			}

			@Override
			protected void onError(Exception e) {
				callback.onError(AppUtils.getString(R.string.pw_network_error));
			}
		}.send();
	}

	/** The files a backup offers: the host app's choice, else the app's settings files. */
	public static List<String> getBackupPaths() {
		if (shareListener != null) return shareListener.getBackupPaths();
		List<String> paths = new ArrayList<>();
		File[] files = new File(AppUtils.getApplication().getApplicationInfo().dataDir, "shared_prefs").listFiles();
		if (files != null) {
			// Sorting by pathname gives a stable order; listFiles returns null for a missing
			// directory, which leaves the list empty.
			Arrays.sort(files);
			for (File f : files) paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	/** Writes one archived file back to its path; false when it can't be written. */
	public static boolean restoreEntry(Archive.Entry entry) {
		File file = new File(entry.path);
		file.getParentFile().mkdirs();
		FileUtils.writeBytes(file, Base64.decode(entry.data, Base64.DEFAULT));
		// Success is judged only by the file existing after the write.
		return file.exists();
	}

	private static File writeArchive(Archive arc, List<String> children, String dir) {
		// The time also names the file: time 1234 gives backup_1234.pwbk in the given directory.
		arc.time = System.currentTimeMillis();
		for (String child : children) {
			byte[] data = FileUtils.readFileBytesLocked(new File(child));
			// Unreadable children are skipped, so an archive can hold fewer entries than
			// requested, or none.
			if (data == null) continue;
			Archive.Entry entry = new Archive.Entry();
			entry.path = child;
			entry.data = Base64.encodeToString(data, Base64.NO_WRAP);
			arc.files.add(entry);
		}
		File file = new File(dir, "backup_" + arc.time + ".pwbk");
		FileUtils.writeBytes(file, Json.toJson(arc).getBytes(Charset.forName("UTF-8")));
		// Null signals that the archive file could not be written.
		return file.exists() ? file : null;
	}


	public static ShareListener getShareListener() {return shareListener;}


	public static File saveBackupFile(String content, long id) {
		// The name depends only on the id, so saving the same id again overwrites the earlier temp
		// file.
		File file = new File(FileOpener.getCacheDir(), "tmpbk_" + id);
		FileUtils.writeBytes(file, Base64.decode(content, Base64.DEFAULT));

		return file;
	}


	public static String getCachedPath(long fileid) {
		String path = pathCache.get(fileid);

		// Entries whose file has been deleted return null but stay in the map.
		if (path != null && new File(path).exists()) return path;

		return null;
	}


	public static File createArchive(String path, List<String> children, String dir) {
		if (path != null) path = path.trim();

		Archive arc = new Archive();
		arc.path = path;
		return writeArchive(arc, children, dir);
	}


	public static boolean shareFiles(String path, List<String> children) {
		File archive = createArchive(path, children, FileOpener.getCacheDir().getAbsolutePath());

		if (archive == null || !archive.exists()) return false;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");

		// The archive is passed as FileOpener's URI for the file.
		intent.putExtra(Intent.EXTRA_STREAM, FileOpener.getUriForFile(archive));

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//7.0以上要加上这个
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}


		// Any exception while starting the activity makes the method return false.
		try{
            ActivityUtils.startActivity(intent);
            return true;
		} catch(Exception e){
			e.getMessage();
        }

        return false;
	}


	public static Archive readArchive(File source) {
		byte[] data = FileUtils.readFileBytesLocked(source);
		// Null when the file can't be read.
		if (data == null) return null;

		return parseArchive(data);
	}


	public static Archive parseArchive(byte[] content) {
		try {
			// Malformed JSON, a null result or an archive without a files list all yield null
			// rather than an exception.
			Archive arc = Json.fromJson(new String(content, Charset.forName("UTF-8")), Archive.class);
			return arc == null || arc.files == null ? null : arc;
		} catch (Exception e) {
			return null;
		}
    }

}
