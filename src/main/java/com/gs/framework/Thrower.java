/*
 * Formats a Throwable's toString with a "##### " prefix for log output.
 */
package com.gs.framework;

/**
 * 将Throwable转换为带"##### "前缀的字符串
 */
public class Thrower {
	public static String toString(Throwable e) {
		return new StringBuilder("##### ").append(e.toString()).toString();
	}
}
