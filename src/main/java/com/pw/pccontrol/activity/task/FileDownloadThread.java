/*
 * Drives one request from run(), which connects, authenticates through FileServerClient, writes a
 * request header with the resume offset and byte count, reads one status byte, and then streams
 * the reply into the local file at that offset. cancel() and the per-block loop share the volatile
 * running flag. getSpeed() reads the window counters that the loop updates. The listener gets
 * onProgress for each block and then one of onError, onInterrupted or onComplete, unless it is
 * null.
 */
package com.pw.pccontrol.activity.task;

import com.welsabex.support.AccessException;
import com.welsabex.support.ConnectionEndpoint;
import com.welsabex.support.DownloadTask;
import com.welsabex.support.ErrorCodeException;
import com.welsabex.support.FileServerClient;
import com.welsabex.support.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Downloads one file over a socket on its own thread, resuming from the local file's current
 * length. It reports through the listener with the error codes listed on DownloadListener.
 */
public class FileDownloadThread extends Thread {
	private DownloadTask task;
	private DownloadListener listener;
	private ConnectionEndpoint server;
	/**
	 * Written by cancel() from another thread and read once per block by the download loop, so it
	 * is volatile.
	 */
	private volatile boolean running;
	public FileDownloadThread(DownloadTask task, ConnectionEndpoint server, DownloadListener listener) {
		this.task = task;
		this.server = server;
		this.listener = listener;
		running = true;
	}

	@SuppressWarnings("unused")
	@Override
	public void run() {
		setName("DownloadThread_" + task.getFileName());
		// Starting the first speed window here means the first measured window also includes
		// connect and handshake time.
		windowStartTime = System.currentTimeMillis();
		Socket socket = new Socket();
		InetSocketAddress address = new InetSocketAddress(server.getHost(), Integer.parseInt(server.getPort()));
		
		DataInputStream dataInput = null;
		DataOutputStream dataOutout = null;

		RandomAccessFile randomAccessFile = null;

		try {
			// The same 15 second limit applies to connecting and to each later read. A stalled
			// read during the block loop throws a SocketTimeoutException, which the inner catch
			// turns into an interrupted result rather than error 1.
			socket.connect(address, 15 * 1000);
			socket.setSoTimeout(15 * 1000);
			dataInput = new DataInputStream(socket.getInputStream());
			dataOutout = new DataOutputStream(socket.getOutputStream());

			// Authentication has to finish on this socket before the request bytes are written.
			// ErrorCodeException and AccessException, caught below, map to errors 2 and 3.
			FileServerClient.authenticate(server, socket, dataInput, dataOutout);

			// The request header is the fixed bytes 3 and 2, then the task's progress text as a
			// 4-byte length followed by its UTF-8 bytes.
			dataOutout.writeByte(3);
			dataOutout.writeByte(2);
			byte[] tempBuffer = task.getProgressText().getBytes("UTF-8");
			dataOutout.writeInt(tempBuffer.length);
			dataOutout.write(tempBuffer);

			File fileObj = new File(task.getLocalFilePath());
			String filePath = fileObj.getParent();
			FileUtils.makeDirs(filePath);
			// Backs up 1024 bytes from the local length so the tail of a partial file is fetched
			// again and overwritten. For example, a 5000-byte local file resumes at 3976, while a
			// missing or shorter file (length 0 gives -1024) is clamped to 0.
			long Start = fileObj.length() - 1024l;
			if (Start < 0)
				Start = 0;
			dataOutout.writeLong(Start);
			// Asks for the rest of the file: with a total of 10000 and a start of 3976, it
			// requests 6024 bytes.
			dataOutout.writeLong(task.getTotalSize() - Start);
			
			// Status 1 means data follows, and 2 and 4 map to errors 4 and 5. Any other status
			// ends the download with error 8.
			byte statusResponse = dataInput.readByte();
			if (statusResponse == 1) {
				// "rw" creates the file if it is missing. Seeking to Start overwrites from there
				// without truncating anything already beyond that point.
				randomAccessFile = new RandomAccessFile(fileObj, "rw");
				randomAccessFile.seek(Start);
				long receivedBytes = 0;
				byte[] blockBuffer = new byte[1024];
				// This first read is outside the inner try, so a failure here goes to the outer
				// IOException handler as error 1. Each read returns at most 1024 bytes, and -1
				// ends the loop.
				int blockLength = dataInput.read(blockBuffer);
				try {
					while (blockLength != -1) {
						// A cancel leaves the loop with a short byte count, which is later
						// reported through onInterrupted.
						if (!running) {
							break;
						}
						randomAccessFile.write(blockBuffer, 0, blockLength);
						receivedBytes += blockLength;
						bytesInWindow += blockLength;

						//计算实时速度
						long currentTime = System.currentTimeMillis();
						// The speed is recomputed once more than a second has passed. For example,
						// 300000 bytes over 1200 ms gives 300000*1000/1201 = 249791 bytes per
						// second, and then the window restarts.
						if(currentTime - windowStartTime > 1000){
							speed = bytesInWindow * 1000 / (currentTime - windowStartTime+1);
							bytesInWindow = 0;
							windowStartTime = currentTime;
						}
						
						if (listener != null)
							listener.onProgress(Start + receivedBytes,task.getLocalFilePath());
						blockLength = dataInput.read(blockBuffer);
					}
				} catch (Throwable error) {
					if (error.getMessage() != null
							&& error.getMessage().contains("EFBIG")) {
						try {
							if (listener != null)
								listener.onError(9,task.getLocalFilePath());// 文件过大
						} finally {
							try {
								randomAccessFile.close();
							} catch (Exception ignored) {
							}
						}
						return;
					}
				}

				// The file is closed before the final callback so the listener sees the written
				// data. The close in finally repeats it harmlessly.
				try {
					randomAccessFile.close();
				} catch (Exception ignored) {
				}

				if (this.listener != null)
				{
					// Completion is judged only by size. For example, 3976 + 6024 reaches a total
					// of 10000 and gives onComplete, while anything short of the total gives
					// onInterrupted with the reached size.
					long currentSize = Start + receivedBytes;
					if (task.getTotalSize() > currentSize)
						listener.onInterrupted(currentSize,task.getLocalFilePath());
					else
						listener.onComplete(task.getLocalFilePath());
				}
			} else if (statusResponse == 2) {
				if (this.listener != null) {
					listener.onError(4,task.getLocalFilePath());
				}
			} else if (statusResponse == 4) {
				if (this.listener != null)
					listener.onError(5,task.getLocalFilePath());
			} else if (this.listener != null) {
				listener.onError(8, task.getLocalFilePath());
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onError(1,task.getLocalFilePath());
			}
		} catch (ErrorCodeException e) {
			if (listener != null) {
				listener.onError(2,task.getLocalFilePath());
			}
		} catch (AccessException e) {
			if (listener != null) {
				listener.onError(3,task.getLocalFilePath());
			}
		} catch (Exception e) {
			if (listener != null)
				listener.onError(8,task.getLocalFilePath());
		} finally {
			// Runs on every path, including the early return after error 9 and a first read that
			// fails after the local file was opened.
			closeQuietly(socket, dataInput, dataOutout);
			try {
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			} catch (IOException ignored) {
			}
		}
	}
	
	/**
	 * Only stops the loop between blocks; a read that is already blocked still waits up to the
	 * socket timeout.
	 */
	public void cancel() {
		running = false;
	}

	/**
	 * These are the speed window counters, written by the download loop and read by getSpeed().
	 */
	private long bytesInWindow = 0;
	private long speed = 0;
	private long windowStartTime = 0;

	/**
	 * 获取实时速度(Byte/秒)
	 */
	public long getSpeed(){
		long currentTime = System.currentTimeMillis();
		// The time since the last window restart grows while no data arrives. For example, a speed
		// of 200000 with diff 3000 decays to 200000*2000/5000 = 80000.
		long diff = currentTime - windowStartTime;
		if(diff > 5*1000){
			return 0;//超过5秒没有收到数据，返回0
		}else if(diff > 1.5*1000){
			return (speed*(5*1000-diff))/(5*1000);//超过1.5秒没有收到数据，按比例递减，5秒后将为0
		}else{
			return speed;
		}
	}

	public interface DownloadListener {
		/**
		 * 
		 * @param error
		 *            1=IO错误，2=ErrorCodeException，3=AccessException，4、5=服务器拒绝请求，8=其他异常，9=文件过大
		 */
		public void onError(int error, String reqPath);

		public void onProgress(long progress, String reqPath);

		public void onComplete(String reqPath);

		public void onInterrupted(long progress, String reqPath);
	}
	
	
	/**
	 * Each close has its own try, so a failure closing one stream still lets the others and the
	 * socket close.
	 */
	private static void closeQuietly(Socket socket, DataInputStream dataInput, DataOutputStream dataOutout) {
		try {
			if (dataInput != null) {
				dataInput.close();
			}
		} catch (IOException ignored) {
		}
		try {
			if (dataOutout != null) {
				dataOutout.close();
			}
		} catch (IOException ignored) {
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ignored) {
		}
	}
}
