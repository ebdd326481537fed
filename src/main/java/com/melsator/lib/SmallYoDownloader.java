/*
 * Downloads one URL into savePath and can resume after a pause or a restart. startDownload opens a
 * probe connection that yields the file name, its size and range support, then checkRecord
 * restores segments from the .rec file or splits the file anew. Each DownloadThread streams its
 * byte range into its own temp file while recordFile rewrites every segment's progress to .rec
 * twice a second. When progress reaches fileSize, mergeTmpFiles renames or joins the temp files,
 * stops recording and has the record deleted.
 */
package com.melsator.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmallYoDownloader {

	/**
	 * Error codes passed to Listener.onError: a failed temp-file write reports ERR_NOSPACE,
	 * connection failures report ERR_NONETWORK.
	 */
	public static final int ERR_NOSPACE = -1;
	public static final int ERR_NONETWORK = 100;

	private String fileName;
	File fileTmp;
	File fileRecord;
	String fileRecordPath;
	String fileTmpPath;
	private String recordSuffix = ".rec";
	private String unfinishedFileSuffix = ".tmp";

	final String TAG = "SmallYoDownloader";

	private String urlAddress = null;
	private HttpURLConnection httpConnection = null;
	private boolean isAllowContinue = false;
	private long fileSize;
	private String savePath;
	/**
	 * Caps the number of segments; at 1 every download runs as a single segment whatever
	 * limitPackSize says.
	 */
	final int MAX_THREAD = 1;
	private int threadCount = MAX_THREAD;
	/**
	 * Target segment size of 2 MiB, used only to count segments before the MAX_THREAD cap.
	 */
	private long limitPackSize = 1024*1024*2;
	Listener listener;
	/**
	 * Read by every segment loop; pause clears it so all loops leave after their current read.
	 */
	boolean isRunning = true;
	boolean flagDeletingRecord = false;
	boolean isAllDone = false;
	boolean isRecording = false;

	DownloadThread[] dlThread;

	RandomAccessFile rafRecord;

	public SmallYoDownloader(String url, String savePath) {
		this.urlAddress = url;
		this.savePath = savePath;
	}

	public void addListener(Listener newListener) {
		listener = newListener;
	}

	public void pause() {
		isRunning = false;
		isRecording = false;
		// Dropping the probe connection makes a later getConnection(0) open a fresh request
		// instead of reusing a stream already read.
		httpConnection = null;
	}

	/**
	 * Restarts the existing segments and the recorder without probing again or rebuilding
	 * segments; a segment whose worker has not yet exited is skipped by the isThreadRunning guard.
	 */
	public void resume() {
		isRunning = true;
		// 启动下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (dlThread != null) {
					for (int i = 0; i < dlThread.length; i++) {
						dlThread[i].start();
					}
				}
			}
		}).start();
		try {
			// 再次启动记录
			recordFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void log(String tag, String s) {
		Log.e(tag, s);
	}

	public boolean initConnection() {
		if (urlAddress != null) {
			try {
				httpConnection = getConnection(0);
				log(TAG, "realFileName=" + fileName);
				// getContentLength returns an int and gives -1 when the server sends no length.
				fileSize = httpConnection.getContentLength();
				String ranges = httpConnection.getHeaderField("Accept-Ranges");
				String contentRanges = httpConnection
						.getHeaderField("Content-Range");
				// Either header counts as range support; without it any record is ignored and the
				// download starts from zero.
				if (ranges != null || contentRanges != null) {
					isAllowContinue = true;
					log(TAG, "支持断点续传");
				}
			} catch (Exception e) {
				e.printStackTrace();
				log(TAG, "initConnection Exception");
				return false;
			}
			if(listener!= null)
				listener.onInit();
			return true;
		}
		return false;
	}

	private boolean checkTempFiles(int length) {
		// A record is trusted only if every temp file from name.tmp0 up to name.tmp(length-1)
		// exists.
		for (int i = 0; i < length; i++) {
			File ftmp = new File(fileTmpPath + i);
			if (!ftmp.exists())
				return false;
		}
		return true;
	}

	// 有记录文件且支持续传时按记录恢复各线程进度，否则重新分段
	private void checkRecord() {
		boolean checkSuc = true;
		dlThread = null;

		fileTmp = new File(savePath, fileName + unfinishedFileSuffix);
		fileTmpPath = fileTmp.getAbsolutePath();
		fileRecord = new File(savePath, fileName + recordSuffix);
		fileRecordPath = fileRecord.getAbsolutePath();

		// Record layout: int count, then per segment begin, end and finishedSize (longs) and id
		// (int). It must match what recordFile writes.
		if (fileRecord.exists() && isAllowContinue && checkSuc) {
			try {
				FileInputStream fis = new FileInputStream(fileRecord);
				DataInputStream dis = new DataInputStream(fis);
				// 读取每个thread状态
				int len = dis.readInt();
				// If a temp file is missing, dlThread stays null and the fresh split below runs.
				if (checkTempFiles(len)) {
					dlThread = new DownloadThread[len];
					for (int i = 0; i < len; i++) {
						long begin = dis.readLong();
						long end = dis.readLong();
						long finished = dis.readLong();
						int id = dis.readInt();
						dlThread[i] = new DownloadThread(begin, end, finished, id);
					}
				}

				dis.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dlThread == null) {
			// Ceiling division by limitPackSize: 5,000,000 bytes gives 2 + 1 = 3, then the cap
			// cuts it to 1, so one segment covers bytes 0 to 4,999,999.
			long itemCount = (fileSize / limitPackSize)
					+ (fileSize % limitPackSize == 0 ? 0 : 1);

			if (itemCount > MAX_THREAD) {
				itemCount = MAX_THREAD;
			}
			// A fileSize of 0 or -1 still yields one segment.
			if (itemCount <= 0) {
				itemCount = 1;
			}
			threadCount = (int) itemCount;
			dlThread = new DownloadThread[threadCount];
			long packSize = (fileSize / threadCount);
			long end = -1;
			long begin;
			for (int i = 0; i < threadCount; i++) {
				// Segments follow on without gaps; with two segments and fileSize 10, packSize is
				// 5, giving 0 to 5 and then 6 to 9 because the last end is forced to fileSize - 1.
				begin = end + 1;
				end = begin + packSize;
				if (i == (threadCount - 1)) {
					end = fileSize - 1;
				}
				dlThread[i] = new DownloadThread(begin, end, 0, i);
			}
		}

		log(TAG, "checkRecord");
	}

	public boolean isAllDone() {
		return isAllDone;
	}

	public void startDownload() {
		isAllDone = false;
		// 启动downloader
		new Thread(new Runnable() {

			@Override
			public void run() {
				// One retry before giving up; a second failure reports ERR_NONETWORK and nothing
				// else runs.
				boolean isInitSuc = initConnection();
				if (!isInitSuc) {
					isInitSuc = initConnection();
					if (!isInitSuc) {
						if(listener != null)
							listener.onError(ERR_NONETWORK);
						return;
					}
				}
				// Must follow initConnection, which sets fileName and fileSize, and precede
				// recordFile, which writes dlThread into fileRecord.
				checkRecord();

				try {
					// 启动记录
					recordFile();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 启动下载
				isRunning = true;
				if (dlThread != null) {
					System.err.println(dlThread.length + "线程下载");
					for (int i = 0; i < dlThread.length; i++) {
						dlThread[i].start();
					}
				}
			}
		}).start();
	}

	public void checkDone() {
		log(TAG, "checkDone");
		// Each segment calls this when its loop ends, including after a pause, so the merge runs
		// only once the summed progress reaches fileSize.
		if (getFinishedSize() >= fileSize) {
			log(TAG, "checkDone:DONE!!");
			try {
				if (mergeTmpFiles()) {
					isAllDone = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getFinishedSize() {
		int finishedSize = 0;
		if (dlThread != null) {
			for (int i = 0; i < dlThread.length; i++) {
				finishedSize += dlThread[i].finishedSize;
			}
		}
		return finishedSize;
	}

	public boolean mergeTmpFiles() throws Exception {
		if (dlThread == null)
			return false;
		File f = new File(savePath, fileName);
		// A single segment becomes the final file by renaming name.tmp0 to name; several are
		// concatenated in id order and each temp file is deleted after copying.
		if (dlThread.length == 1) {
			File ft = new File(fileTmp.getAbsolutePath() + "0");

			if (ft.renameTo(f)) {
				System.err.println("renameTo OK");
				// complete and delete record;
				isRecording = false;
				flagDeletingRecord = true;
				return true;
			} else {
				System.err.println("renameTo ERR");
				return false;
			}
		} else {

			if (!f.exists())
				f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			for (int i = 0; i < dlThread.length; i++) {
				File ft = new File(fileTmp.getAbsolutePath() + i);
				FileInputStream fis = new FileInputStream(ft);
				byte[] bs = new byte[1024 * 5];
				int read;
				while ((read = fis.read(bs)) != -1) {
					fos.write(bs, 0, read);
				}
				fis.close();
				ft.delete();
			}
			fos.close();
			// complete and delete record;
			isRecording = false;
			flagDeletingRecord = true;
			return true;
		}

	}

	private HttpURLConnection getConnection(long pos) throws Exception {
		URL url;
		HttpURLConnection connection;
		// Offset 0 reuses the probe connection, whose body starts at byte 0, so a fresh
		// single-segment download needs no second request.
		if (pos == 0 && httpConnection != null) {
			connection = httpConnection;
		} else {
			url = new URL(urlAddress);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "NetFox");
			// Open-ended range from pos to the end of the file; the segment loop stops at its own
			// end.
			connection.setRequestProperty("RANGE", "bytes=" + pos + "-");
			connection.setConnectTimeout(10000);
			connection.connect();
			if (pos == 0) {
				httpConnection = connection;
				// The file name is the last part of the URL path, so a path /files/pack.zip saves
				// as pack.zip.
				File tempF = new File(url.toURI().getPath());
				this.fileName = tempF.getName();
			}
		}

		return connection;
	}

	class DownloadThread {
		Thread thread;
		boolean isThreadRunning = false;
		long begin;
		long end;
		long finishedSize;
		RandomAccessFile randomFile;
		HttpURLConnection connection;
		int id;

		public DownloadThread(long begin, long end, long finishedSize, int id) {
			this.begin = begin;
			this.end = end;
			this.finishedSize = finishedSize;
			this.id = id;
		}
		
		public long getPackSize() {
			return end - begin + 1;
		}

		public long getRemain() {
			return getPackSize() - finishedSize;
		}

		private boolean isDone() {
			return (finishedSize >= (end - begin + 1));
		}

		public void start() {
			// Keeps a second worker from starting for a segment whose worker is still running; the
			// flag is set inside the new thread.
			if (!isThreadRunning)
				new Thread(new Runnable() {
					@Override
					public void run() {
						isThreadRunning = true;
						try {
							if (isDone()) {
								log(TAG, "isDone____");
								return;
							}
							// Resume point in the remote file. The temp file holds only this
							// segment, so its seek offset is finishedSize.
							long skip = begin + finishedSize;
							randomFile = new RandomAccessFile(fileTmpPath
									+ id, "rw");
							connection = getConnection(skip);
							InputStream in = connection.getInputStream();
							randomFile.seek(finishedSize);
							log(TAG, "skip:" + skip);
							while (!isDone() && isRunning) {
								int bs = 1024 * 5;
								// Reads at most 5 KiB and never more than the segment still needs,
								// so the temp file never grows past its range.
								if (getRemain() < bs) {
									bs = (int) getRemain();
								}
								byte[] data = new byte[bs];
								int read = in.read(data);

								if (read != -1) {
									try{
									randomFile.write(data, 0, read);
									}catch (IOException e) {
										if(listener !=null)
											listener.onError(SmallYoDownloader.ERR_NOSPACE);
										// A failed write is treated as a full disk: pause stops
										// every segment and the recorder, leaving .rec for a later
										// resume.
										pause();
										break;
									}
									finishedSize += read;
								} else {
									// The server closed the connection before the segment's end.
									throw new IOException("connection closed at " + (begin + finishedSize));
								}
							}
							in.close();
							randomFile.close();
							checkDone();
						} catch (Exception e) {
							e.printStackTrace();
							// The record keeps the progress, so a later download resumes from it.
							if (connection != null)
								connection.disconnect();
							try {
								if (randomFile != null)
									randomFile.close();
							} catch (IOException closeError) {
							}
							if (listener != null)
								listener.onError(ERR_NONETWORK);
						}
						isThreadRunning = false;
					}
				}).start();
		}
	};

	private void recordFile() throws Exception {
		isRecording = true;
		flagDeletingRecord = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Rewrites the whole record from offset 0 every 500 ms until pause or a merge
				// clears isRecording; the segment count never changes, so the record keeps the
				// same size and reopening without truncating leaves no stale bytes.
				while (isRecording) {
					try {
						if (rafRecord != null) {
							rafRecord.close();
						}
						rafRecord = new RandomAccessFile(fileRecord, "rw");
						int len = dlThread.length;
						rafRecord.writeInt(len);
						for (int i = 0; i < len; i++) {
							DownloadThread dl = dlThread[i];
							rafRecord.writeLong(dl.begin);
							rafRecord.writeLong(dl.end);
							rafRecord.writeLong(dl.finishedSize);
							rafRecord.writeInt(dl.id);
						}
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					if (rafRecord != null) {
						rafRecord.close();
						rafRecord = null;
					}
					// .rec is deleted only after a merge or rename, even when it came before this
					// thread's first pass. On pause it stays for resuming.
					if (flagDeletingRecord && fileRecord != null) {
						fileRecord.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Logs the bytes as signed decimals, so {1, -2} logs "1,-2,".
	 */
	public void print(byte[] data) {
		log(TAG, "print");
		String str = "";
		for (int i = 0; i < data.length; i++) {
			str += data[i] + "";
			str += ",";
		}
		log(TAG, str);
	}

	public interface Listener {
		void onError(int errorCode);

		void onInit();
	}
	
	/**
	 * True only when a context is given and the active network reports itself available.
	 */
	public static boolean isNetworkConnected(Context context) {  
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	} 
}
