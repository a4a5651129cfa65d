/*
 * Accepts only strings that fully match an optional +digits prefix, then 1, then one of 3/4/5/8,
 * then nine more digits.
 */
package com.qualezo.util;

import java.util.regex.Pattern;

public final class PhoneUtils {
	public static boolean isPhoneNumber(String phone) {
		return Pattern
				.matches(
						"(\\+\\d+)?1[3458]\\d{9}$",
						phone);
	}

}
