/*
 * Formats a throwable's toString() behind a fixed "##### " marker prefix.
 */
package com.gs.rmi;

public class Thrower
{
	public static String toString(Throwable e)
	{
		return "##### " + e.toString();
	}
}
