/*
 * The constructor fixes the target file and its size with a HEAD request. download then presizes
 * the file, starts one thread per byte range, and polls on its own thread until every thread has
 * ended. The threads add to the shared downloadSize under the object's lock and notify the waiting
 * loop. exit sets a flag that each thread checks between reads.
 */
package cn.elnenix.mtnav.chartsUpdate.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into a folder with several threads, each fetching its own byte range
 * (a Range request answered with 206) into the same file. The file is named after the last path
 * segment of the URL.
 */
public class FileDownloader {
	private static final int TIMEOUT = 6 * 1000;
	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private int fileSize;
	private int downloadSize = 0;
	/**
	 * Volatile, so the download threads see exit() without locking.
	 */
	private volatile boolean exited = false;

	/**
	 * Asks the server for the file size (HEAD); throws when it gives none.
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws IOException {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		HttpURLConnection conn = open();
		conn.setRequestMethod("HEAD");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(downloadUrl + ": HTTP " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) {
			throw new IOException(downloadUrl + ": unknown file size");
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Blocks until every range is done, calling the listener on this thread whenever the byte count
	 * has grown; the last call gives the full size. Throws when the file is not complete.
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Presizing lets each thread write at its own offset with seek, in any order.
		file.setLength(fileSize);
		file.close();
		// Ceiling division: 10 bytes over 3 threads gives blocks of 4 and ranges 0-3, 4-7 and 8-9;
		// for 2 bytes, the third range is 2-1 and its thread returns at once.
		int block = (fileSize + threadNum - 1) / threadNum;
		DownloadThread[] threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			threads[i] = new DownloadThread(i * block, Math.min(fileSize, (i + 1) * block) - 1);
			threads[i].start();
		}
		int reported = 0;
		boolean running = true;
		while (running) {
			synchronized (this) {
				if (downloadSize == reported) {
					// Sleeps only when no new bytes have arrived; the 200 ms cap lets the loop
					// notice threads that ended without adding bytes.
					wait(200);
				}
			}
			// Liveness is checked before the size is read, so the pass that finds every thread
			// dead also reports their last bytes.
			running = false;
			for (DownloadThread thread : threads) {
				running |= thread.isAlive();
			}
			int size = getDownloadSize();
			if (size != reported) {
				reported = size;
				listener.onDownloadSize(size);
			}
		}
		// A short total, whether from exit() or a failed range, becomes an exception whose cause
		// is the first error any thread recorded.
		if (reported != fileSize) {
			IOException e = new IOException(downloadUrl + ": " + reported + " of " + fileSize + " bytes");
			for (DownloadThread thread : threads) {
				if (thread.error != null) {
					e.initCause(thread.error);
					break;
				}
			}
			throw e;
		}
		return reported;
	}

	/**
	 * Stops the download threads; download() then ends with an exception.
	 */
	public void exit() {
		exited = true;
	}

	private synchronized int getDownloadSize() {
		return downloadSize;
	}

	private synchronized void append(int size) {
		downloadSize += size;
		// Wakes download() from its wait as soon as bytes arrive.
		notifyAll();
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private final class DownloadThread extends Thread {
		private int start;
		private int end;
		private Exception error;

		DownloadThread(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			if (start > end) {
				return;
			}
			RandomAccessFile out = null;
			try {
				HttpURLConnection conn = open();
				// Both ends are inclusive, matching end = next start - 1.
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// A plain 200 would send the file from byte 0 into this offset, so only 206 is
				// accepted.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException(downloadUrl + ": HTTP " + conn.getResponseCode() + " to a Range request");
				}
				InputStream in = conn.getInputStream();
				out = new RandomAccessFile(saveFile, "rw");
				out.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				// exited is checked before each read, so exit() stops a thread within one buffer.
				while (!exited && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					append(len);
				}
				in.close();
			} catch (Exception e) {
				// Kept so download() can attach it as the cause; the thread then simply ends.
				error = e;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
