/*
 * Holds one log sink with a pause switch, a minimum level and a name filter that LoggerWrapper
 * checks before writing.
 */
package com.gs.util.logger;

import java.io.IOException;

public class LoggerOutput {
	// 是否暂停输出
	private boolean pause = false;

	// 过滤输出信息级别
	private int level = Integer.MIN_VALUE;

	// 过滤输出信息内容
	private String filter = "a";

	// 输出目标
	private Output out = null;

	/**
	 * 构造函数
	 */
	public LoggerOutput(Output out) {
		this.out = out;
	}
	
	public LoggerOutput(Output out, int level) {
		this.out = out;
		this.level = level;
	}

	/**
	 * Writes without checking isEnable, so callers must check first.
	 */
	public void writeln(String arg) throws IOException {
		out.writeln(arg);
	}

	/**
	 * Enabled only at or above the threshold and when not paused; the default Integer.MIN_VALUE
	 * threshold admits every level.
	 */
	public boolean isEnable(int level) {
		if (level >= this.level && !pause)
			return true;

		return false;
	}

	public void setPause(boolean b) {
		this.pause = b;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getLevel(){
		return level;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}
}
