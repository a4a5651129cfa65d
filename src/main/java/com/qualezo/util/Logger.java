/*
 * Writes debug and verbose log lines when enabled, under the AppConfig tag with an optional
 * "-subTag" suffix. Each message gets a short caller trace appended: findCallerIndex locates the
 * first stack frame outside Logger, and buildCallerTrace prints that frame and its own caller. If
 * android.util.Log throws, the line goes to standard output as tag>>>message instead. enabled and
 * tag are read once, when the class loads.
 */
package com.qualezo.util;

import android.text.TextUtils;
import android.util.Log;

import com.qualezo.bean.AppConfig;

public final class Logger {
	private static boolean enabled = AppConfig.DEBUG_ENABLE;
	private static String tag = AppConfig.DEBUG_TAG;

	public static void debugFor(Object object, String message) {
		// The object's simple class name becomes the subTag, so a null object throws
		// NullPointerException.
		debug(object.getClass().getSimpleName(), message);
	}

	public static void debug(String subTag, String message) {
		if (enabled) {
			String logTag = tag
					+ (TextUtils.isEmpty(subTag) ? ""
							: new StringBuilder("-").append(subTag)
									.toString());
			String logMessage = message + buildCallerTrace();
			try {
				Log.d(logTag, logMessage);
			} catch (Exception e) {
				// Fallback used when Log.d throws; it keeps the tag and the trace together on one
				// printed line.
				System.out.println(logTag + ">>>" + logMessage);
			}
		}
	}

	public static void verbose(String message) {
		verboseTagged("", message);
	}

	public static void verboseTagged(String subTag, String message) {
		if (enabled) {
			String logTag = tag
					+ (TextUtils.isEmpty(subTag) ? ""
							: new StringBuilder("-").append(subTag)
									.toString());
			String logMessage = message + buildCallerTrace();
			try {
				Log.v(logTag, logMessage);
			} catch (Exception e) {
				System.out.println(logTag + ">>>" + logMessage);
			}
		}
	}

	// 拼接调用者的若干层调用栈，每层缩进递增
	private static String buildCallerTrace() {
		String trace = "";
		try {
			int frameCount;
			StackTraceElement[] stackTrace = Thread
					.currentThread().getStackTrace();
			// callerIndex + 1 is the first frame outside Logger, found by searching from index 3.
			int callerIndex = findCallerIndex(stackTrace);
			// With 10 frames and callerIndex 4, frameCount is 2 and frames 6 then 5 are printed.
			// With 6 frames, the bounds check inside the loop skips index 6 and only frame 5 is
			// printed. If callerIndex is -1, frames 1 then 0 are printed.
			if (2 + callerIndex <= stackTrace.length)
				frameCount = 2;
			else
				frameCount = stackTrace.length - callerIndex - 1;
			StringBuilder builder = new StringBuilder();
			String indent = "    ";
			// Counts down so the outer frame (callerIndex + 2) is printed first and the direct caller
			// (callerIndex + 1) last, each indented one step deeper. Any exception leaves the trace empty.
			for (int k = frameCount;; k--) {
				if (k <= 0) {
					trace = builder.toString();
					break;
				}
				if (k + callerIndex < stackTrace.length) {
					builder
							.append("\n")
							.append(indent)
							.append(stripPackageName(stackTrace[(k + callerIndex)]
									.getClassName()))
							.append(".")
							.append(stackTrace[(k + callerIndex)]
									.getMethodName()).append(" ")
							.append("(")
							.append(stackTrace[(k + callerIndex)]
									.getFileName()).append(":")
							.append(stackTrace[(k + callerIndex)]
									.getLineNumber()).append(")");
					indent = indent + "    ";
				}
			}
		} catch (Exception e) {
		}
		return trace;
	}

	private static String stripPackageName(String className) {
		// "a.b.Outer$Inner" becomes "Outer$Inner"; for a name with no dot, lastIndexOf returns -1
		// and the whole name is returned.
		return className.substring(1 + className.lastIndexOf("."));
	}

	// 从下标 3 起找到第一个不属于 Logger 的栈帧，返回其前一个下标；找不到时返回 -1
	private static int findCallerIndex(StackTraceElement[] stackTrace) {
		for (int i = 3;; i++) {
			if (i >= stackTrace.length) {
				return -1;
			}
			// Full class names are compared, so frames from a nested class such as Logger$X count
			// as outside Logger.
			if (!stackTrace[i].getClassName().equals(
					Logger.class.getName()))
				return i - 1;
		}
	}
}
