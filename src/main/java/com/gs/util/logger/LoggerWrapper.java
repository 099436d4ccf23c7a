/*
 * Wraps one log4j logger per name and mirrors each message to a static registry of LoggerOutput
 * sinks keyed by uid. start, close and callback add or remove sinks, the setOutputLogger methods
 * change a registered sink's level, pause or filter, and the setBase methods change log4j levels.
 * Each logging call goes to log4j first, then output writes a timestamped line to every sink whose
 * level and filter accept it.
 */
package com.gs.util.logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;

public class LoggerWrapper {

	/**
	 * Shared by all wrappers and threads; the concurrent map lets output iterate while sinks are
	 * added or removed.
	 */
	private static ConcurrentHashMap<String, LoggerOutput> outs = new ConcurrentHashMap<String, LoggerOutput>();
	
	private org.apache.log4j.Logger logger = null;
	private String name = null;

	public LoggerWrapper(String name) {

		this.name = name;
		logger = org.apache.log4j.Logger.getLogger(name);
	}

	public static LoggerWrapper getLogger(String name) {
		return new LoggerWrapper(name);
	}
	
	public static LoggerWrapper getLogger(Class clazz) {
		return new LoggerWrapper(clazz.getName());
	}
	
	public static void start(String uid, LoggerOutput out) {
		outs.put(uid, out);
	}
	
	public static void close(String uid) {
		outs.remove(uid);
	}
	
	/**
	 * 如果已经存在就移除
	 * 如果没有就加入
	 * @param uid
	 * @param out
	 */
	public static void callback(String uid, LoggerOutput out) {
		// Works as a toggle: a registered uid is removed whatever out is passed, and otherwise out
		// is added.
		if (outs.get(uid) != null) {
			outs.remove(uid);
		} else {
			outs.put(uid, out);
		}
	}
	
	/**
	 * 指定root默认级别，更改所有
	 * @param level
	 */
	public static void setBaseRootLevel(int level) {
		// Clamps out-of-range values: below DEBUG_INT becomes Integer.MIN_VALUE and above
		// FATAL_INT becomes Integer.MAX_VALUE, which log4j maps to ALL and OFF.
		if (level < Level.DEBUG_INT) level = Integer.MIN_VALUE;
		if (level > Level.FATAL_INT) level = Integer.MAX_VALUE;
		
		org.apache.log4j.Logger.getRootLogger().setLevel(Level.toLevel(level));
	}

	/**
	 * 设置指定logger级别
	 * @param logName logger名字
	 * @param level 级别
	 */
	public static void setBaseLoggerLevel(String logName, int level) {
		if (level < Level.DEBUG_INT) level = Integer.MIN_VALUE;
		if (level > Level.FATAL_INT) level = Integer.MAX_VALUE;
		
		org.apache.log4j.Logger.getLogger(logName).setLevel(Level.toLevel(level));
	}
	
	public static void setOutputLoggerLevel(String uid, int level) {
		LoggerOutput out = outs.get(uid);
		if (out != null) {
			// Same clamp for a sink: Integer.MIN_VALUE passes every level in isEnable, while
			// Integer.MAX_VALUE is above FATAL_INT and so blocks every message.
			if (level < Level.DEBUG_INT) level = Integer.MIN_VALUE;
			if (level > Level.FATAL_INT) level = Integer.MAX_VALUE;
			
			out.setLevel(level);
			outs.put(uid, out);
		}
	}
	
	public static void setOutputLoggerPause(String uid, boolean b) {
		LoggerOutput out = outs.get(uid);
		if (out != null) {
			out.setPause(b);
			outs.put(uid, out);
		}
	}
	
	public static void setOutputLoggerFilter(String uid, String filter) {
		LoggerOutput out = outs.get(uid);
		if (out != null) {
			// "s" and "c", case-insensitive, select a single logger name; any other value becomes
			// "a", which output treats as matching every logger. A null filter throws
			// NullPointerException.
			String sfilter = "a";
			if (filter.equalsIgnoreCase("s")) sfilter = "SServerModule";
			else if (filter.equalsIgnoreCase("c")) sfilter = "SClientModule";
			
			out.setFilter(sfilter);
			outs.put(uid, out);
		}
	}

	public void debug(Object message) {
		if (logger != null) logger.debug(message);
		output(message, Level.DEBUG_INT);
	}

	/**
	 * The Throwable goes only to log4j; sinks receive just the message text.
	 */
	public void debug(Object message, Throwable t) {
		if (logger != null) logger.debug(message, t);
		output(message, Level.DEBUG_INT);
	}

	public void error(Object message) {
		if (logger != null) logger.error(message);
		output(message, Level.ERROR_INT);
	}

	public void error(Object message, Throwable t) {
		if (logger != null) logger.error(message, t);
		output(message, Level.ERROR_INT);
	}

	public void fatal(Object message) {
		if (logger != null) logger.fatal(message);
		output(message, Level.FATAL_INT);
	}

	public void fatal(Object message, Throwable t) {
		if (logger != null) logger.fatal(message, t);
		output(message, Level.FATAL_INT);
	}

	public void info(Object message) {
		if (logger != null) logger.info(message);
		output(message, Level.INFO_INT);
	}

	public void info(Object message, Throwable t) {
		if (logger != null) logger.info(message, t);
		output(message, Level.INFO_INT);
	}
	
	public void warn(Object message) {
		if (logger != null) logger.warn(message);
		output(message, Level.WARN_INT);
	}

	public void warn(Object message, Throwable t) {
		if (logger != null) logger.warn(message, t);
		output(message, Level.WARN_INT);
	}
	

	private void output(Object message, int level) {
		// Skips formatting when no sink is registered.
		if (outs.size() < 1) return;
		
		// The key enumeration tolerates concurrent changes, so a key may already have been
		// removed; the null check below handles that.
		for (Enumeration<String> e = outs.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			LoggerOutput out = outs.get(key);
			if (out == null) continue; // 已被关闭
			
			// A filter matches only "a" or this wrapper's exact logger name.
			if (out.isEnable(level) && (out.getFilter().equals("a") || out.getFilter().equals(name))) {
				StringBuffer sb = new StringBuffer();
				
				// A new SimpleDateFormat per line avoids sharing that non-thread-safe class
				// between threads; the line reads time, level word, logger name and message,
				// separated by spaces.
				sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				// A level outside these five gets no level word.
				if (level == Level.DEBUG_INT) sb.append(" DEBUG");
				else if (level == Level.ERROR_INT) sb.append(" ERROR");
				else if (level == Level.FATAL_INT) sb.append(" FATAL");
				else if (level == Level.INFO_INT) sb.append(" INFO");
				else if (level == Level.WARN_INT) sb.append(" WARN");
				sb.append(" ").append(name);
				sb.append(" ").append(message);
				
				// A failing sink is removed by key and the loop goes on to the others; the warning
				// goes straight to log4j, so it does not reenter output.
				try {
					out.writeln(sb.toString());
				} catch (IOException e1) {
					// 如果IO异常, 踢掉
					logger.warn("撤销一个telnet 日志连接");
					outs.remove(key);
				}
			}
			
		}
	}
}
