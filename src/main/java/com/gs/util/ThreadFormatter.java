/*
 * Turns each java.util.logging record into a three-line block: date, time and level; source
 * class::method and the id of the thread running format; then the message. Any attached
 * exception's stack trace follows, then one more line break, so records are separated by a blank
 * line.
 */
package com.gs.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ThreadFormatter extends Formatter {
	private static final String separator = System.getProperty("line.separator");

	// This method is called for every log
	// records
	@Override
	public synchronized String format(LogRecord record) {
		StringBuffer sb = new StringBuffer();
		java.util.Formatter f = new java.util.Formatter(sb, Locale.US);
		String className = record.getSourceClassName();
		// When the caller's class is unknown, the logger name is shown instead.
		if (className == null)
			className = record.getLoggerName();
		// %1$tF and %1$tT both reuse the millis argument to print the date and the time; %n is the
		// platform line break.
		f.format(
				"[%1$tF %1$tT][%2$s]%n[%3$s::%4$s][%5$d]%n%6$s%n",
				record.getMillis(),//时间
				record.getLevel().getName(), 
				className, 
				record.getSourceMethodName(),//ClassName::Method
				Thread.currentThread().getId(),//ThreadID
				this.formatMessage(record));//内容
		Throwable exp = record.getThrown();// 抛出的异常
		if (exp != null) {

			StringWriter sw = new StringWriter();
			PrintWriter pwrit = new PrintWriter(sw);
			exp.printStackTrace(pwrit);
			pwrit.close();
			sb.append(sw.toString());
		}
		sb.append(separator);
		return sb.toString();
	}
}
