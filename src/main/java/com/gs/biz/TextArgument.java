package com.gs.biz;

import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Text argument is self-programmable; it carries a command name,
 * properties parsed from a parameter line, plus an extra
 * serializable object.
 * <p>Parameters are a line of <code>Text</code>, for instance:
 * </p>
 * <code>
 * -from:mechanical -to:china -first
 * </code>
 * <p>Words starting with <b>'-'</b> are properties, the value follows
 * the first ':'; whitespace acts as delimiter.
 */
public class TextArgument implements BizArgument {

	private final static long serialVersionUID = -6055086963517691737L;
	
	private String command;
	private Properties properties;
	private Serializable extra;
	
	public TextArgument(String command, String parameter) {
		this.command = command;
		this.properties = parse(parameter);
	}
	
	public TextArgument(String command, String parameter, Serializable extra) {
		this(command, parameter);
		this.extra = extra;
	}
	
	/**
	 * Splits on whitespace; parameter must not be null. Only words that start with '-' and are not
	 * "-:" are kept, and the key keeps its dash. Text after the first ':' is the value. Example:
	 * "-to:china -a:b:c -first x" gives -to=china, -a=b:c, -first="", and x is dropped. A repeated
	 * key keeps its last value.
	 */
	public static Properties parse(String parameter) {
		Properties result = new Properties();
		
		StringTokenizer st = new StringTokenizer(parameter);
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.length() > 1 && token.charAt(0) == '-' && token.charAt(1) != ':') {
				String n = token; String v = "";
				int index = token.indexOf(':');
				if (index > 0 && index < token.length()) {
					n = token.substring(0, index).trim();
					v = token.substring(index+1).trim();
				}
				result.put(n, v);
			}
		}
		
		return result;
	}
	
	public String getCommand() {
		return this.command;
	}
	
	/**
	 * Changes this argument in place, so every holder of it sees the new command.
	 */
	public TextArgument rename(String command) {
		this.command = command;
		return this;
	}
	
	public String getProperty(String name) {
		return this.properties.getProperty(name);
	}
	
	public Serializable getExtra() {
		return this.extra;
	}
	
	/**
	 * Text arguments carry no params object; this always returns null.
	 */
	public Object getParams() {
		return null;
	}
	
	public String toString() {
		return String.format("TextArgument:{%s::%s::%s}",
				this.command, this.properties, this.extra);
	}
}
