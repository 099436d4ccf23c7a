package com.gs.telnet;

public class VT100PrintUtilities implements TelnetServiceConstants {

	// /////////////////////////////////////////////////////
	//
	// Data Types.
	//
	// /////////////////////////////////////////////////////
	// Escape sequence that starts an attribute reset
	public static final byte RESET[] = { 27, '[', '0' };
	// Separator - indicate more follows
	public static final byte MORE[] = { ';' };
	// Terminator - indicate done adding attributes
	public static final byte DONE[] = { 'm' };
	// Style Bytes Class.
	public static final byte STYLE_BOLD[] = new byte[] { '1' };
	public static final byte STYLE_DIM[] = new byte[] { '2' };
	public static final byte STYLE_UNDERSCORE[] = new byte[] { '4' };
	public static final byte STYLE_BLINK[] = new byte[] { '5' };
	public static final byte STYLE_REVERSE[] = new byte[] { '7' };
	public static final byte STYLE_HIDDEN[] = new byte[] { '8' };
	// Foreground Color Bytes Class.
	public static final byte ATTRS_FORE_BLACK[] = new byte[] { '3', '0', ';',
			'4', '7' };
	public static final byte ATTRS_FORE_RED[] = new byte[] { '3', '1' };
	public static final byte ATTRS_FORE_GREEN[] = new byte[] { '3', '2' };
	public static final byte ATTRS_FORE_YELLOW[] = new byte[] { '3', '3' };
	public static final byte ATTRS_FORE_BLUE[] = new byte[] { '3', '4' };
	public static final byte ATTRS_FORE_MAGENTA[] = new byte[] { '3', '5' };
	public static final byte ATTRS_FORE_CYAN[] = new byte[] { '3', '6' };
	public static final byte ATTRS_FORE_WHITE[] = new byte[] { '3', '7' };
	// Background Color Bytes Class.
	public static final byte ATTRS_BACK_BLACK[] = new byte[] { '4', '0' };
	public static final byte ATTRS_BACK_RED[] = new byte[] { '4', '1' };
	public static final byte ATTRS_BACK_GREEN[] = new byte[] { '4', '2' };
	public static final byte ATTRS_BACK_YELLOW[] = new byte[] { '4', '3' };
	public static final byte ATTRS_BACK_BLUE[] = new byte[] { '4', '4' };
	public static final byte ATTRS_BACK_MAGENTA[] = new byte[] { '4', '5' };
	public static final byte ATTRS_BACK_CYAN[] = new byte[] { '3', '0', ';',
			'4', '6' };
	public static final byte ATTRS_BACK_WHITE[] = new byte[] { '3', '0', ';',
			'4', '7' };
	// Default Property Bytes Class.
	public static final byte[][] ATTRS_DEFAULT = new byte[][] { RESET, DONE };

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Property Methods
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * To the String buffer append the properties.
	 * 
	 * @param builder
	 *            Output String buffer.
	 * @param array
	 *            Input of property flags.
	 * @return StringBuffer
	 */
	public static StringBuffer setAttrs(StringBuffer builder, byte[][] array) {
		for (int times = 0; times < array.length; ++times) {
			for (int count = 0; count < array[times].length; ++count) {
				builder.append((char) array[times][count]);
			}
		}

		return builder;
	}

	/**
	 * To the default value reset the properties.
	 * 
	 * @param builder
	 *            Output String buffer.
	 * @return StringBuffer
	 */
	public static StringBuffer resetAttrs(StringBuffer builder) {
		return VT100PrintUtilities.setAttrs(builder, ATTRS_DEFAULT);
	}
}
