/*
 * Prefixes each log record with a timestamp, a level name and the current thread's name, returning
 * a new array and leaving the input array unchanged.
 */
package com.ralmeza.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultLogDecorator implements LogDecorator {

	public Object[] decorate(int level, Object[] data) {
		// SimpleDateFormat is not thread-safe, so a fresh one per call avoids sharing a formatter
		// between callers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
		String timestamp = sdf.format(new Date());

		Thread thread = Thread.currentThread();
		String threadName = thread.getName();

		String levelName = "";
		switch (level) {
		case Log.ERROR:
			levelName = "error";
			break;
		case Log.WARN:
			levelName = "warn";
			break;
		case Log.INFO:
			levelName = "info";
			break;
		case Log.DEBUG:
			levelName = "debug";
			break;
		case Log.TRACE:
			levelName = "trace";
			break;
		default:
			// Unknown levels fall back to their number, e.g. 450 gives "450".
			levelName = Integer.toString(level);
			break;
		}

		Object[] result = new Object[3 + data.length];
		result[0] = timestamp;
		result[1] = levelName;
		result[2] = threadName;
		System.arraycopy(data, 0, result, 3, data.length);

		return result;
	}

}
