package com.welsabex.support;

import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.welsabex.utils.ActivityUtils;
import com.welsabex.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtils {

	private static Map<Long,String> pathCache = new HashMap<>();
	private static ShareListener shareListener;

	public static void shareAsync(String path, List<String> children, ResultCallback<Void> callback) {
		if (path != null) path = path.trim();

		Archive arc = new Archive();
		arc.path = path;
		throw null;
	}


	public static ShareListener getShareListener() {return shareListener;}


	public static File saveBackupFile(String content, long id) {
		// The file name is keyed by id, so a repeated id overwrites the earlier decoded file.
		File file = new File(FileOpener.getCacheDir(), "tmpbk_" + id);
		FileUtils.writeBytes(file, Base64.decode(content, Base64.DEFAULT));

		return file;
	}


	/**
	 * Returns the remembered path only while that file still exists. An unknown or stale id gives
	 * null.
	 */
	public static String getCachedPath(long fileid) {
		String path = pathCache.get(fileid);

		if (path != null && new File(path).exists()) return path;

		return null;
	}


	public static File createArchive(String path, List<String> children, String dir) {
		if (path != null) path = path.trim();

		Archive arc = new Archive();
		arc.path = path;
		throw null;
	}


	public static boolean shareFiles(String path, List<String> children) {
		File archive = createArchive(path, children, FileOpener.getCacheDir().getAbsolutePath());

		// A missing archive returns false before any intent is built.
		if (archive == null || !archive.exists()) return false;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");

		intent.putExtra(Intent.EXTRA_STREAM, FileOpener.getUriForFile(archive));

		// From Android 7.0 the receiving app needs these flags to open the content Uri.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//7.0以上要加上这个
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}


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
		if (data == null) return null;

		return parseArchive(data);
	}


	public static Archive parseArchive(byte[] content) {
		throw null;
    }

}
