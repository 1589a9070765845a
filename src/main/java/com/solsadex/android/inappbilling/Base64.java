package com.solsadex.android.inappbilling;

/**
 * Base64 for the purchase data sent to the purchase server; hands on to the JDK's encoder.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
