/*
 * Logging facade over android.util.Log that writes only in debug builds while LOG_IN_DEBUG is
 * true. The untagged methods build the tag from TAG and the calling file name taken from the
 * stack. Every tagged method splits the message into chunks below LOG_SPLIT_LENGTH and writes each
 * one at its level. f appends a line to a file under external storage regardless of those flags.
 */
package com.ei.utils;

import android.os.Environment;

import com.ei.BuildConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Log {

	/**
	 * Static switch shared by all callers; even when true, output also needs BuildConfig.DEBUG.
	 */
	private static boolean LOG_IN_DEBUG = true;
	public static final String TAG = "EI";

	private static int LOG_SPLIT_LENGTH = 4000;

	public static void setLogEnabledInDebug (boolean logInDebug) {
		LOG_IN_DEBUG = logInDebug;
	}

	/**
	 * Frame 4 is taken as the caller of the public method; if it still lies in Log.java, frame 5
	 * is used instead. Fewer than six frames yields an empty name.
	 */
	private static String getFileName() {
		StackTraceElement trace[] = Thread.currentThread().getStackTrace();
		if (trace.length < 6) {
			return "";
		} else {
			StackTraceElement elem = trace[4];
			if (elem.getFileName().contains("Log.java")) {
				elem = trace[5];
			}
			return elem.getFileName().replace(".java", "");
		}


	}

	private static List<String> getSplitLogMessages(final String tag, final String message) {

		// With tag "EI-Main" (7 chars), each chunk carries 4000 - 7 - 4 = 3989 message characters,
		// so an 8000-character message gives 8000 / 3989 + 1 = 3 chunks: 0-3989, 3989-7978 and
		// 7978-8000. An empty message still gives one chunk.
		int cutLength = LOG_SPLIT_LENGTH - tag.length() - 4; // remove for "TAG - Message"
		int countOfSplits = message.length() / cutLength + 1;
		int curFrom, curTo;
		int i;
		List<String> logCuts = new ArrayList<>(countOfSplits);
		for (i = 0; i < countOfSplits; ++i) {

			curFrom = i * cutLength;
			curTo = Math.min((i + 1) * cutLength, message.length());

			// The first chunk is marked " -> " and continuations " -- ", and each chunk repeats
			// the tag inside its text.
			String cuttedMessage = tag + (i == 0 ? " -> " : " -- ") + message.substring(curFrom, curTo);
			logCuts.add(cuttedMessage);
		}
		return logCuts;
	}

	public static void v(String msg) {
		vWithTag(msg, TAG + '-' + getFileName());
	}

	public static void d(String msg) {
		dWithTag(msg, TAG + '-' + getFileName());
	}

	public static void i(String msg) {
		iWithTag(msg, TAG + '-' + getFileName());
	}

	public static void w(String msg) {
		wWithTag(msg, TAG + '-' + getFileName());
	}

	public static void w(Throwable tr) {
		wWithTag(tr, TAG + '-' + getFileName());
	}

	public static void e(String msg) {
		eWithTag(msg, TAG + '-' + getFileName());
	}

	public static void e(Throwable tr) {
		eWithTag(tr, TAG+ '-' + getFileName());
	}

	public static void vWithTag(String message, String tag) {
		if (BuildConfig.DEBUG && LOG_IN_DEBUG) {
			List<String> cuts = getSplitLogMessages(tag, message);
			for (String line : cuts) {
				android.util.Log.v(tag, line);
			}
		}
	}

	public static void dWithTag(String message, String tag) {
		if (BuildConfig.DEBUG && LOG_IN_DEBUG) {
			List<String> cuts = getSplitLogMessages(tag, message);
			for (String line : cuts) {
				android.util.Log.d(tag, line);
			}
		}
	}

	public static void iWithTag(String message, String tag) {
		if (BuildConfig.DEBUG && LOG_IN_DEBUG) {
			List<String> cuts = getSplitLogMessages(tag, message);
			for (String line : cuts) {
				android.util.Log.i(tag, line);
			}
		}
	}

	public static void wWithTag(String message, String tag) {
		if (BuildConfig.DEBUG && LOG_IN_DEBUG) {
			List<String> cuts = getSplitLogMessages(tag, message);
			for (String line : cuts) {
				android.util.Log.w(tag, line);
			}
		}
	}

	/**
	 * Null throwables are skipped; the stack trace string is split like any message.
	 */
	public static void wWithTag(Throwable tr, String tag) {
		if (BuildConfig.DEBUG && tr != null && LOG_IN_DEBUG) {
			for (String line : getSplitLogMessages(tag, android.util.Log.getStackTraceString(tr))) {
				android.util.Log.w(tag, line);
			}
		}
	}

	public static void eWithTag(String message, String tag) {
		if (BuildConfig.DEBUG && LOG_IN_DEBUG) {
			List<String> cuts = getSplitLogMessages(tag, message);
			for (String line : cuts) {
				android.util.Log.e(tag, line);
			}
		}
	}

	public static void eWithTag(Throwable tr, String tag) {
		if (BuildConfig.DEBUG && tr != null && LOG_IN_DEBUG) {
			for (String line : getSplitLogMessages(tag, android.util.Log.getStackTraceString(tr))) {
				android.util.Log.e(tag, line);
			}
		}
	}

	public static void f(String folder, String filename, String message) {
		// Failures from mkdirs or file creation do not stop the append attempt. IOExceptions go
		// through e(Throwable), so they are visible only in debug builds.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder);
		dir.mkdirs();
		File logFile = new File(dir, filename);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e(e);
			}
		}
		try {
			//BufferedWriter for performance, true to set append to file flag
			try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
				// The writer is closed by try-with-resources, which flushes the appended line.
				buf.append(message);
				buf.newLine();
			}
		} catch (IOException e) {
			e(e);
		}
	}
}
