/*
 * Records a throwable's stack trace in a file under Path's exception-log directory. init installs
 * this object as the default uncaught-exception handler and keeps the previous one, which
 * uncaughtException calls after logging. init must run first, because logging reads the path that
 * init sets. onUnexpectedError logs a throwable without passing it on.
 */
package com.renvovik.core.exception;

import android.content.Context;

import com.renvovik.core.utils.Path;
import com.renvovik.core.utils.Utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EmergencyHandler implements Thread.UncaughtExceptionHandler {

	/** The instance. */
	private static final EmergencyHandler instance = new EmergencyHandler();

	/** The Constant SDF. */
	private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 E ");

	/** The path. */
	private static Path path;

	/** The system. */
	private static Thread.UncaughtExceptionHandler system;

	/**
	 * The private constructor leaves the static instance as the only object.
	 */
	private EmergencyHandler() {

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread,
	 * java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The trace is written before control passes to the previous handler.
		processException(ex);
		system.uncaughtException(thread, ex);
	}

	/**
	 * Process exception.
	 *
	 * @param th
	 *            the th
	 */
	private void processException(Throwable th) {
		// Any failure while logging is printed and swallowed, so uncaughtException still reaches
		// the previous handler.
		try {
			String timestamp = SDF.format(new Date());
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			th.printStackTrace(printWriter);
			String stacktrace = result.toString();
			printWriter.close();
			// The name joins package, version and a second-resolution timestamp, so two logs in
			// the same second share a file.
			String filename = path.getExlogPath() + "/" + Path.APP_PACKAGE + "." + Path.APP_VERSION + "." + timestamp
					+ ".stacktrace";
			writeToFile(stacktrace, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write to file.
	 *
	 * @param stacktrace
	 *            the stacktrace
	 * @param filename
	 *            the filename
	 */
	private void writeToFile(String stacktrace, String filename) {
		try {
			// FileWriter truncates an existing file, so a later trace with the same name replaces
			// the earlier one.
			BufferedWriter bos = new BufferedWriter(new FileWriter(filename));
			bos.write(stacktrace);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inits the handler.
	 *
	 * @param context
	 *            the context
	 */
	public static void init(Context context) {
		path = Path.getInstance(context, Utils.ROOT_NAME);
		// The previous default is read before it is replaced, so it is not lost.
		system = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(instance);
	}

	/**
	 * Save exception.
	 *
	 * @param th
	 *            the th
	 */
	public static void onUnexpectedError(Throwable th) {
		instance.processException(th);
	}
}
