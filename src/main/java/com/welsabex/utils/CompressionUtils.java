package com.welsabex.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Gzip / Zip 压缩工具类。
 */
public class CompressionUtils {

	/** 对字符串执行 Gzip 压缩后进行 Base64 编码，失败时返回原字符串 */
	public static String gzipBase64(String input) {
		// Null and empty input come back unchanged, and any failure also returns the original
		// text, so the result is not always Base64.
		if (input == null || input.length() == 0) {
			return input;
		}
		ByteArrayOutputStream os = null;
		GZIPOutputStream gzip = null;
		try {
			os = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(os);
			gzip.write(input.getBytes("UTF-8"));
			// finish() writes the gzip trailer into os; reading the buffer before this would give
			// a truncated stream.
			gzip.finish();
			// DEFAULT inserts line breaks into longer output.
			return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.getMessage();
		} finally {
			FileUtils.closeQuietly(gzip);
			FileUtils.closeQuietly(os);
		}
		return input;
	}

	/** 将多个文件打包为 Zip 文件; false when no whole archive was written, and then none is left */
	public static boolean zipFiles(List<File> files, File zipFile) {
		if (CollectionUtils.isEmpty(files)) return false;

		ZipOutputStream zipOut = null;
		FileOutputStream fileOut = null;
		boolean done = false;
		try {
			zipFile.getParentFile().mkdirs();
			zipFile.createNewFile();
			fileOut = new FileOutputStream(zipFile);
			zipOut = new ZipOutputStream(fileOut);

			for (File file : files) {
				byte[] buf = new byte[1024];
				// Entries use only the file name, so two files with the same name make
				// putNextEntry throw, and the outer catch ends the whole archive.
				zipOut.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream input = null;
				try {
					input = new FileInputStream(file);
					int readCount;
					while ((readCount = input.read(buf)) != -1) {
						zipOut.write(buf, 0, readCount);
					}
				} catch (Exception e) {
					throw e;
				} finally {
					// The entry is closed even if reading fails; the failure then ends the whole
					// archive in the outer catch.
					zipOut.closeEntry();
					FileUtils.closeQuietly(input);
				}
			}
			// Writes the archive's directory here, so that a full disk shows as a failure.
			zipOut.finish();
			done = true;
		} catch (Exception e) {
			e.getMessage();
		} finally {
			FileUtils.closeQuietly(zipOut);
			FileUtils.closeQuietly(fileOut);
			if (!done) {
				zipFile.delete();
			}
		}
		return done;
	}

}
