/*
 * Condition whose identity is a string built from a named template and the argument's properties.
 * For each condition name, the format and the list of property names are read from configuration
 * once and then cached in static maps. create fills the format with the argument's values in list
 * order. Two conditions are equal when their formatted strings match.
 */
package com.gs.biz;

import com.gs.framework.Condition;
import com.gs.framework.ConfiguratorException;

import java.util.IllegalFormatException;
import java.util.concurrent.ConcurrentHashMap;

public class TextCondition implements Condition {

	private static ConcurrentHashMap<String, String>		formats =
		new ConcurrentHashMap<String, String>();
	private static ConcurrentHashMap<String, String[]>	properties =
		new ConcurrentHashMap<String, String[]>();
	
	private String		value;
	
	public static Condition create(String name, BizArgument argument) throws ConfiguratorException {
		String fmt = formats.get(name);
		if (fmt == null) {
			fmt = BizUtility.getProperty(BizUtility.CONDITION, name, BizUtility.FORMAT);
			assert(fmt != null);
			formats.put(name, fmt);
		}
		
		String[] ps = properties.get(name);
		if (ps == null) {
			String props = BizUtility.getProperty(BizUtility.CONDITION, name, BizUtility.PROPERTIES);
			assert(props != null);
		    // Splits on whitespace or the end of the text and removes any colons just before it,
		    // so "from: to:" gives [from, to].
		    ps = props.split(":*(\\p{Space}|$)");
		    properties.put(name, ps);
		}
	
	    return new TextCondition(fmt, ps, argument);
	}
	
	private TextCondition(String fmt, String[] ps, BizArgument argument) throws ConfiguratorException {
		
		int i = 0; Object[] values = new String[ps.length];
		for (String s : ps) {
			String v = argument.getProperty(s);
			// Every listed property must be present and non-empty. For example, format "%s-%s"
			// with properties [from, to] and the argument -from:a -to:b gives "a-b".
			if (v == null || v.length() == 0) {
				throw new ConfiguratorException(
						String.format("Argument missing property - %s", s));
			}
			values[i++] = v;
		}
		
		try {
			value = String.format(fmt, values);
			assert(value != null && value.length() > 0);
		} catch (IllegalFormatException e) {
			// A format that does not fit the values, such as "%d" given a string, is reported as a
			// configuration error.
			throw new ConfiguratorException(e);
		}
	}
	
	public String toString() {
		return String.format("TextCondition:{%s}", this.value);
	}
	
	@Override
	public int hashCode() {
		return this.value.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof TextCondition) {
			TextCondition o = (TextCondition)obj;
			return this.value.equals(o.value);
		} else {
			return false;
		}
	}
}
