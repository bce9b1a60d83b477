/*
 * String helpers; isEmpty treats a whitespace-only string like null.
 */
package com.raldelor.client.common;

public class StringUtils {

	/** True when input is null, empty or only whitespace. */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}
}
