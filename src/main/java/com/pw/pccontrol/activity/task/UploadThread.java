/*
 * Uploads one task's local file to a file server over a socket and reports the outcome through an
 * UploadListener. run connects, authenticates and sends a header, then reads a one-byte reply. On
 * acceptance it sends the file from the offset the server returns. cancel clears the volatile
 * running flag that the send loop checks, and getSpeed reads the speed sample that the loop
 * updates.
 */
package com.pw.pccontrol.activity.task;

import com.welsabex.support.AccessException;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.ErrorCodeException;
import com.welsabex.support.FileServerClient;
import com.welsabex.support.FolderTask;
import com.welsabex.support.StringUtils;
import com.welsabex.support.UploadTaskDao;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UploadThread extends Thread {


	private static void closeQuietly(Socket sock, DataInputStream is, DataOutputStream os) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
		if (sock != null) {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads exactly len bytes in 8192-byte chunks; the buffer starts at no more than 8192 bytes,
	 * so a large length from the server grows memory only as bytes arrive. A length of zero
	 * returns an empty array, and a stream that ends early throws EOFException from readFully.
	 */
	private static byte[] readBytes(DataInputStream is, int len) throws IOException {
		if (len < 0)
			throw new IOException("Invalid length: " + len);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buf = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			is.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public UploadThread(FolderTask _task, ConnectionEndpoint _endpoint, UploadListener _listener) {
		task = _task;
		endpoint = _endpoint;
		listener = _listener;
		running = true;
	}

	public void run() {
		setName("UploadThread_" + task.getLocalPath());
		sampleStartTime = System.currentTimeMillis();
		Socket sock = new Socket();
		InetSocketAddress point = new InetSocketAddress(endpoint.getHost(), Integer.parseInt(endpoint.getPort()));
		DataInputStream is = null;
		DataOutputStream os = null;
		try {
			// The connect and each later read wait at most 15 seconds; a timeout surfaces as an
			// IOException and so as status 1.
			sock.connect(point, 15000);
			sock.setSoTimeout(15000);
			is = new DataInputStream(sock.getInputStream());
			os = new DataOutputStream(sock.getOutputStream());
			FileServerClient.authenticate(endpoint, sock, is, os);
			// Header layout: two command bytes; then name, base path and sub path, each as a
			// 4-byte length plus UTF-8 bytes, with length 0 for an empty sub path; then the total
			// size as an 8-byte long.
			os.writeByte(3);
			os.writeByte(9);
			byte[] nameBytes = task.getName().getBytes("UTF-8");
			os.writeInt(nameBytes.length);
			os.write(nameBytes);
			nameBytes = task.getBasePath().getBytes("UTF-8");
			os.writeInt(nameBytes.length);
			os.write(nameBytes);
			String subPath = task.getSubPath();
			if (StringUtils.isEmpty(subPath)) {
				os.writeInt(0);
			} else {
				byte[] subPathBytes = subPath.getBytes("UTF-8");
				os.writeInt(subPathBytes.length);
				os.write(subPathBytes);
			}
			os.writeLong(task.getTotalSize());
			// Reply 1 is followed by the remote name and resume offset. Replies 5 and 4 become
			// statuses 6 and 5. Any other reply becomes status 8.
			int ret = is.readByte();
			if (ret == 1) {
				byte[] nameBytes2 = readBytes(is, is.readInt());
				String name = new String(nameBytes2, "utf-8");
				task.setRemoteName(name);
				// The server's resume offset is stored as transferred and saved before any data is
				// sent.
				long pos = is.readLong();
				task.setTransferred(pos);
				UploadTaskDao.getInstance().updateTask(task);
				RandomAccessFile raf = new RandomAccessFile(task.getLocalPath(), "r");
				raf.seek(pos);
				byte[] buf = new byte[1024];
				long len = 0L;
				try {
					// The loop stops at end of file, or once cancel clears running, which is
					// checked before each 1024-byte block is sent.
					for (int l = raf.read(buf); l != -1 && running; l = raf.read(buf)) {
						os.write(buf, 0, l);
						len += l;
						bytesSinceSample += l;
						long now = System.currentTimeMillis();
						if (now - sampleStartTime > 1000L) {
							// Bytes per second over a window just over a second long: for example,
							// 2,000,000 bytes over 1,999 ms gives 2,000,000 * 1000 / 2000 =
							// 1,000,000. The added 1 keeps the divisor above zero.
							speed = bytesSinceSample * 1000L / (1L + (now - sampleStartTime));
							bytesSinceSample = 0L;
							sampleStartTime = now;
						}
						if (listener != null)
							listener.onProgress(pos + len);
					}
				} finally {
					try {
						raf.close();
					} catch (Exception e) {
					}
				}
				if (listener != null) {
					long totalSize = task.getTotalSize();
					long transferred = pos + len;
					// A cancelled send or a short file leaves transferred below the total and
					// reports onComplete; reaching or passing the total reports onFinished.
					if (totalSize > transferred)
						listener.onComplete(transferred);
					else
						listener.onFinished();
				}
			} else if (ret == 5) {
				if (listener != null)
					listener.onStatusChanged(6);
			} else if (ret == 4) {
				if (listener != null)
					listener.onStatusChanged(5);
			} else if (listener != null) {
				listener.onStatusChanged(8);
			}
		} catch (IOException ex) {
			// I/O failures report status 1, error-code and access exceptions report 2 and 3, and
			// any other exception reports 8.
			if (listener != null)
				listener.onStatusChanged(1);
		} catch (ErrorCodeException ex) {
			if (listener != null)
				listener.onStatusChanged(2);
		} catch (AccessException ex) {
			if (listener != null)
				listener.onStatusChanged(3);
		} catch (Exception ex) {
			if (listener != null)
				listener.onStatusChanged(8);
		} finally {
			closeQuietly(sock, is, os);
		}
	}



	public void cancel() {
		running = false;
	}

	/**
	 * The last sample holds for 1.5 seconds and then fades linearly to zero at 5 seconds; at 3000
	 * ms, for example, it returns speed * 2000 / 5000, which is 40% of the sample.
	 */
	public long getSpeed() {
		long tm = System.currentTimeMillis() - sampleStartTime;
		if (tm > 5000L)
			return 0L;
		if (tm > 1500L)
			return speed * (5000L - tm) / 5000L;
		else
			return speed;
	}

	public static interface UploadListener {

		public abstract void onProgress(long l);

		public abstract void onComplete(long l);

		public abstract void onFinished();

		public abstract void onStatusChanged(int status);
	}

	private FolderTask task;
	private ConnectionEndpoint endpoint;
	private UploadListener listener;
	private volatile boolean running;
	private long bytesSinceSample;
	private long sampleStartTime;
	private long speed;

}
