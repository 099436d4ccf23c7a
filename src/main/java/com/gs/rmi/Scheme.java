package com.gs.rmi;

public interface Scheme
{
	/**
	 * Reads the integer property of that name, one of the keys Glossary lists.
	 */
	public int getProperty(String name);
}
