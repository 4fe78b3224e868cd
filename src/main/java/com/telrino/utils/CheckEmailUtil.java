/*
 * Decides whether form text looks like an email address by trimming it and matching one compiled
 * pattern.
 */
package com.telrino.utils;

import java.util.regex.Pattern;

/**
 * Email format check for the login and registration forms.
 */
public class CheckEmailUtil {
	// name@domain.tld: letters, digits and . _ % + - before the @, a dotted domain after it and a
	// top-level part of two letters or more.
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
