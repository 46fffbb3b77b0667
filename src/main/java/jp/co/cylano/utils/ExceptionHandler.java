package jp.co.cylano.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.cylano.ht.activity.logicactivity.ExceptionActivity;

/**
 * Catches the app's uncaught exceptions: the report is saved to files/crash.txt and shown by
 * ExceptionActivity (mail, restart or close). A report left by a crash that could not show it is
 * shown at the next start. saveLog appends raw data to files/ht_log.txt.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ExceptionHandler instance;

	private Context context;

	private ExceptionHandler(Context context) {
		this.context = context;
	}

	public static synchronized ExceptionHandler getInstance(Context context) {
		if (instance == null) {
			instance = new ExceptionHandler(context);
		}
		return instance;
	}

	public ExceptionHandler init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
		return this;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		write(reportFile(), trace.toString().getBytes(), false);
		showReport(trace.toString());
		// A dead main thread cannot show the report: the process ends and it opens in a new one.
		if (thread == android.os.Looper.getMainLooper().getThread()) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/** Shows, then removes, a report saved by an earlier crash. */
	public void sendPreviousReportsToServer() {
		File report = reportFile();
		if (report.isFile()) {
			try {
				String text = new String(DataUtils.toByteArray(report.getPath()));
				report.delete();
				showReport(text);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveLog(byte[] data) {
		write(new File(context.getFilesDir(), "ht_log.txt"), data, true);
	}

	public void saveLog(String text) {
		saveLog((text + "\n").getBytes());
	}

	private void showReport(String text) {
		Intent intent = new Intent(context, ExceptionActivity.class);
		intent.putExtra("error", text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private File reportFile() {
		return new File(context.getFilesDir(), "crash.txt");
	}

	private void write(File file, byte[] data, boolean append) {
		try (FileOutputStream out = new FileOutputStream(file, append)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
