package com.solsadex.game.util;

/**
 * Plain logger on System.out (debug) and System.err (errors). The tag is the caller object, or a
 * Class; its class name is printed.
 */
public class L {

	public static void d(Object tag, String msg) {
		System.out.println(tagName(tag) + ": " + msg);
	}

	public static void d(Object tag, String msg, Throwable e) {
		System.out.println(tagName(tag) + ": " + msg);
		e.printStackTrace(System.out);
	}

	public static void error(Object tag, String msg, Throwable e) {
		System.err.println(tagName(tag) + ": " + msg);
		e.printStackTrace();
	}

	private static String tagName(Object tag) {
		if (tag instanceof Class) {
			return ((Class<?>) tag).getName();
		}
		return tag.getClass().getName();
	}
}
