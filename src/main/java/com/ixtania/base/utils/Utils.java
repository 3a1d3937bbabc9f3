package com.ixtania.base.utils;

import android.text.Html;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/** The MD5 digest of the string's UTF-8 bytes, as 32 hex digits. */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The text of an HTML fragment, without its tags; null stays null. */
	public static String removeHtml(String html) {
		if (html == null)
			return null;
		return Html.fromHtml(html).toString().trim();
	}
}
