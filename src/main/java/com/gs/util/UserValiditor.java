/*
 * Validity always returns true; main prints that result.
 */
package com.gs.util;

/**
 * @tag 用户校验.
 */
public class UserValiditor {

	public static boolean Validity() {
		return true;
	}

	public static void main(String[] argc) {
		System.out.println(Validity());
	}
}
