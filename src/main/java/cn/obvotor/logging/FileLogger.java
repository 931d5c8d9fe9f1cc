/*
 * Writes log lines to two pairs of rotating files and builds a feedback file from one pair on
 * request. Debug, info and feedback lines go straight to the "all" pair on the calling thread, at
 * most about 10 MB per file; feedback lines are also queued to a background HandlerThread that
 * appends them to the "update" pair, about 200 KB per file. That thread handles feedback requests
 * and clearing in queue order. Writer and formatter access locks the FileLogger instance.
 */
package cn.obvotor.logging;

import cn.obvotor.sdk.core.logging.record.LogRecord;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
	/**
	 * Both formatters share one Date, so formatDate and formatTime are synchronized, since
	 * SimpleDateFormat and the reused Date are not safe across threads.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MM-dd");
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	private Date currentDate = new Date();

	private Context context;
	private File allLogFile;
	private File allOtherLogFile;
	private File updateLogFile;
	private File updateOtherLogFile;
	private File feedbackFile;
	private File currentAllFile;
	private File currentUpdateFile;
	private FileWriter currentAllWriter;
	private FileWriter currentUpdateWriter;
	private LogHandler handler;

	/**
	 * 日志文件-日志反馈类
	 */
	public FileLogger(Context context) {
		this.context = context;
		initFiles(context);
	}

	private void initFiles(Context context) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		File storageDir = null;
		// The thread is new, so it is always started here; getLooper waits until its looper
		// exists.
		HandlerThread ht = new HandlerThread("NgdsLogger", Process.THREAD_PRIORITY_BACKGROUND);

		if (!ht.isAlive()) {
			ht.start();
		}
		handler = new LogHandler(ht.getLooper());

		// External storage is used only when present with more than 25 MB (26,214,400 bytes) free;
		// otherwise logs go to the app's private files directory.
		if (null != sdcardDir && sdcardDir.isDirectory()
				&& availableSpace() > (25 * 1024 * 1024)) {
			storageDir = new File(sdcardDir.getAbsolutePath() + File.separator
					+ ".ngdslog" + File.separator + context.getPackageName());

			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
		} else {
			Log.e("NgdsLogger",
					"storageFile is null or space not enough");
			storageDir = new File(String.valueOf(context.getFilesDir()));
		}

		allLogFile = new File(storageDir, "Ngds_All.log");// 日志全文件
		allOtherLogFile = new File(storageDir, "Ngds_ALL_other.log");// 另备文件
		updateLogFile = new File(storageDir, "Ngds_Update.log");// 日志更新文件
		updateOtherLogFile = new File(storageDir, "Ngds_Update_other.log");//备用
		// Choosing the files before opening writers resumes appending to the file in use from a
		// previous run.
		currentAllFile = chooseAllFile();
		currentUpdateFile = chooseUpdateFile();

		openWriters();

		this.feedbackFile = new File(storageDir, "Ngds_FeedBack.log");// 用户点击意见反馈时候的反馈文件

	}

	/**
	 * 选择当前的全文件（全文件，另备文件）
	 */
	private File chooseAllFile() {
		// Neither file exists: the main file. Main exists under 10 MB: main. Otherwise, e.g. main
		// at 12 MB or only the other file present: the other file.
		if (!this.allLogFile.exists() && !this.allOtherLogFile.exists()) {

			return this.allLogFile;
		}
		if (this.allLogFile.exists() && this.allLogFile.length() < 10*1024*1024) {
			return this.allLogFile;
		}
		return this.allOtherLogFile;
	}

	/**
	 * 选择当前的更新文件（更新文件，另备文件）
	 */
	private File chooseUpdateFile() {
		// Same choice as chooseAllFile with a 200 KB (204,800-byte) limit.
		if (!this.updateLogFile.exists() && !this.updateOtherLogFile.exists()) {
			return this.updateLogFile;
		}

		if (this.updateLogFile.exists() && this.updateLogFile.length() < 200*1024) {
			return this.updateLogFile;
		}

		return this.updateOtherLogFile;
	}
	/**
	 * 初始化句柄
	 */
	private void openWriters() {
		try {
			// If opening fails a writer stays null; the write methods catch the resulting
			// NullPointerException.
			this.currentAllWriter = new FileWriter(this.currentAllFile, true);
			this.currentUpdateWriter = new FileWriter(this.currentUpdateFile,
					true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 轮换更新文件 大于200*1024时，切换到另一份文件并清空该文件
	 */
	private synchronized void rotateUpdateFile() {
		if (this.currentUpdateFile != null) {
			long size = this.currentUpdateFile.length();
			// Example: the main update file reaches 205,000 bytes, so writing moves to the other
			// file, which is deleted and reopened empty; the full file remains as the older half
			// for feedback.
			if (size > 200*1024) {
				try {
					this.currentUpdateWriter.close();
					this.currentUpdateWriter = null;
					if (this.currentUpdateFile == this.updateOtherLogFile) {
						this.currentUpdateFile = this.updateLogFile;
					} else {
						this.currentUpdateFile = this.updateOtherLogFile;
					}
					this.currentUpdateFile.delete();
					this.currentUpdateWriter = new FileWriter(
							this.currentUpdateFile, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 轮换全文件 大于10M时，切换到另一份文件并清空该文件
	 */
	private synchronized void rotateAllFile() {
		if (this.currentAllFile != null) {
			// Called after every writeAll on the caller's thread, so the 10 MB check runs once per
			// line.
			long size = this.currentAllFile.length();
			if (size > 10 * 1024 * 1024) {
				try {
					this.currentAllWriter.close();
					this.currentAllWriter = null;
					if (this.currentAllFile == this.allOtherLogFile) {
						this.currentAllFile = this.allLogFile;
					} else {
						this.currentAllFile = this.allOtherLogFile;
					}
					this.currentAllFile.delete();
					this.currentAllWriter = new FileWriter(
							this.currentAllFile, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void debug(String tag, String msg) {

		dispatch('d', tag, msg);
	}

	/**
	 * Takes message before tag, the reverse of debug; dispatch receives them in tag, message
	 * order.
	 */
	public void info(String msg,String tag) {

		dispatch('i', tag,msg);
	}

	public void feedback(String tag,String msg) {
		// The timestamp is formatted once and shared by the all-file line and the queued record,
		// so both files show the same time.
		String time =formatTime(System.currentTimeMillis());
		String date = formatDate(System.currentTimeMillis());
		dispatch('u', tag, msg,date,time);

        //  msg需要是自己构造的message，包含了所有需要的信息
		Message htmsg = Message.obtain(handler, 1, new LogRecord(tag,msg,date,time));
		handler.sendMessage(htmsg);

	}

	/**
	 * The listener hears on the handler thread, after the feedback lines sent before it are written.
	 */
	public void requestFeedback(LogListener listener) {
		handler.sendMessage(Message.obtain(handler, 2, listener));
	}

	public void clearFeedback() {
		handler.sendEmptyMessage(3);
	}

	private void dispatch(char lvl, String tag, String msg, String date, String time) {

		writeAll(lvl, tag, msg, date, time);

	}
	private void dispatch(char lvl, String tag, String msg) {

		writeAll(lvl, tag, msg, formatDate(System.currentTimeMillis())
				, formatTime(System.currentTimeMillis()));

	}

	/** 将一个文件的内容追加到另一个文件 */
	private void appendFile(File otherFile, File finalFile) {

		try {
			// Reads with the platform default charset and writes UTF-8, ending every line with
			// '\n'; errors only print a stack trace.
			InputStream instream = new FileInputStream(otherFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(instream));
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(finalFile, true),"UTF-8");
			String line;
			while ((line = in.readLine()) != null ) {
				out.append(line);
				out.append('\n');
			}
			in.close();
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public class LogHandler extends Handler {
		public LogHandler(Looper loop) {
			super(loop);
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void handleMessage(Message msg) {
			// The what codes 1, 2 and 3 match the messages sent by feedback, requestFeedback and
			// clearFeedback.
			switch (msg.what) {
			case 1:// 写入更新文件

				handleLog(msg);
				break;

			case 2:// 将更新文件合成反馈文件并通知监听者

				handleFeedback(msg);
				break;

			case 3:// 清空更新文件

				closeWriters();
				break;
			}
		}

		private void handleLog(Message msg) {
			LogRecord logmsg = (LogRecord) msg.obj;
			writeUpdate(logmsg.getTag(), logmsg.getMessage(), logmsg.getDate(), logmsg.getTime());
			// Rotation runs after the write, so a file can pass 200 KB by one line before writing
			// switches.
			rotateUpdateFile();
		}

		private void handleFeedback(Message msg) {
			// Only the current update file is checked; missing or empty means onNoLogs.
			if(!currentUpdateFile.exists() || currentUpdateFile.length() == 0) {
				((LogListener)msg.obj).onNoLogs();
				return;
			}

			if(feedbackFile.getParentFile() != null) feedbackFile.getParentFile().mkdirs();

			try {
				// Creating then deleting the file tests writability and drops any old content
				// before the fresh write below.
				feedbackFile.createNewFile();

				if(feedbackFile.canWrite() == false) {
					((LogListener)msg.obj).onError("Can't write on "+ feedbackFile);
					return;
				}
				feedbackFile.delete();

				try {
					OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(feedbackFile,true), "UTF-8");
					// The feedback file starts with a single blank line.
					out.append('\n');
					out.flush();
					out.close();
				} catch (UnsupportedEncodingException e) {
					Log.e("NgdsLogger", "UnsupportedEncodingException: " + e.getMessage(), e);
				} catch (FileNotFoundException e) {
					Log.e("NgdsLogger", "FileNotFoundException: " + e.getMessage(), e);
				}

				File olderLogFile;
				// The pair member not in use holds the older lines, so it is appended first to
				// keep time order.
				if(currentUpdateFile == updateOtherLogFile) {
					olderLogFile = updateLogFile;
				} else {
					olderLogFile = updateOtherLogFile;
				}

				if(olderLogFile.exists()) appendFile(olderLogFile, feedbackFile);
				appendFile(currentUpdateFile,feedbackFile);

				((LogListener)msg.obj).onFileReady(feedbackFile,"text/csv");

			} catch (IOException e) {
				((LogListener)msg.obj).onError(e.getMessage()+" - file:" + feedbackFile);
			} catch (NullPointerException e) {
				((LogListener)msg.obj).onError(e.getMessage());
			}
		}

		private void closeWriters() {
			// Locks the same monitor as the synchronized write and rotate methods, so no write
			// runs against a closed writer.
			synchronized (FileLogger.this) {
				try {
					currentAllWriter.close();
					currentUpdateWriter.close();
				} catch (IOException e) {
					Log.e("NgdsLogger",e.getMessage(), e);
				} finally {
					// Only the update pair is deleted; the all file is reopened in append mode,
					// and the current update file is recreated empty by openWriters.
					updateLogFile.delete();
					updateOtherLogFile.delete();
					openWriters();
				}
			}
		}
	}

	private synchronized void writeAll(char level, String tag, String content,
			String date, String time) {
		StringBuilder contentBuilder = new StringBuilder();
		// Pads with eight spaces then cuts to seven characters: "Net" becomes "Net    " and
		// "NetworkManager" becomes "Network".
		tag +="        "; //用于格式化输出
		tag = tag.substring(0,7);
		// Fields are level, tag, date, time and message, separated by two spaces, e.g. "d  Net
		// MM-dd  HH:mm:ss.SSS  text".
		contentBuilder.append(level).append("  ").append(tag)
				.append("  ").append(date).append("  ").append(time)
				.append("  ").append(content).append("\n");

		try {

			// Flushing after each line keeps the file length current for the rotation size check.
			currentAllWriter.write(contentBuilder.toString());
			currentAllWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		rotateAllFile();
	}
	private synchronized void writeUpdate(String tag, String content,
			String date, String time) {
		StringBuilder contentBuilder = new StringBuilder();
		tag +="        "; //用于格式化输出
		tag = tag.substring(0,7);
		// Same format as writeAll without the level character; rotation is left to handleLog.
		contentBuilder.append(tag).append("  ")
				.append(date).append("  ").append(time)
				.append("  ").append(content).append("\n");

		try {

			currentUpdateWriter.write(contentBuilder.toString());
			currentUpdateWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private synchronized String formatDate(long time) {
		this.currentDate.setTime(time);
		return this.dateFormat.format(currentDate);
	}

	private synchronized String formatTime(long time) {
		this.currentDate.setTime(time);
		return this.timeFormat.format(currentDate);
	}

	/**
	 * 获取SD卡剩余空间
	 */
	public static long availableSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Free space is available blocks times block size, e.g. 10,000 blocks of 4,096 bytes give
		// 40,960,000 bytes.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

}
