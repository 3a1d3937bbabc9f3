/*
 * Checks sign-in input: an email against Android's EMAIL_ADDRESS pattern and a password by length,
 * with null failing both checks.
 */
package com.dorlador.gq.india.utils;

import android.util.Patterns;

public class StringUtils {

	public static boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** A password has at least six characters. */
	public static boolean validatePassword(String password) {
		return password != null && password.length() >= 6;
	}
}
