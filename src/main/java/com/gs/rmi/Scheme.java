package com.gs.rmi;

public interface Scheme
{
	/**
	 * Maps a URL to an int property; what the value means is left to each implementation.
	 */
	public int getProperty(String URL);
}
