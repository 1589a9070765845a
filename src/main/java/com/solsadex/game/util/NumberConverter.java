/*
 * Converts single decimal digits between Integer, String and Character forms through three fixed
 * maps filled once in the static initializer. Inputs outside the maps, such as 10, "12" or 'a',
 * return null rather than throwing, so callers must handle null.
 */
package com.solsadex.game.util;

import java.util.HashMap;
import java.util.Map;

public class NumberConverter {

	private static Map<Integer, String> INTEGER_TO_STRING_MAP = new HashMap<>();
	private static Map<String, Integer> STRING_TO_INTEGER_MAP = new HashMap<>();
	private static Map<Character, Integer> CHAR_TO_INTEGER_MAP = new HashMap<>();

	static {
		INTEGER_TO_STRING_MAP.put(0, "0");
		INTEGER_TO_STRING_MAP.put(1, "1");
		INTEGER_TO_STRING_MAP.put(2, "2");
		INTEGER_TO_STRING_MAP.put(3, "3");
		INTEGER_TO_STRING_MAP.put(4, "4");
		INTEGER_TO_STRING_MAP.put(5, "5");
		INTEGER_TO_STRING_MAP.put(6, "6");
		INTEGER_TO_STRING_MAP.put(7, "7");
		INTEGER_TO_STRING_MAP.put(8, "8");
		INTEGER_TO_STRING_MAP.put(9, "9");

		STRING_TO_INTEGER_MAP.put("0", 0);
		STRING_TO_INTEGER_MAP.put("1", 1);
		STRING_TO_INTEGER_MAP.put("2", 2);
		STRING_TO_INTEGER_MAP.put("3", 3);
		STRING_TO_INTEGER_MAP.put("4", 4);
		STRING_TO_INTEGER_MAP.put("5", 5);
		STRING_TO_INTEGER_MAP.put("6", 6);
		STRING_TO_INTEGER_MAP.put("7", 7);
		STRING_TO_INTEGER_MAP.put("8", 8);
		STRING_TO_INTEGER_MAP.put("9", 9);

		CHAR_TO_INTEGER_MAP.put('0', 0);
		CHAR_TO_INTEGER_MAP.put('1', 1);
		CHAR_TO_INTEGER_MAP.put('2', 2);
		CHAR_TO_INTEGER_MAP.put('3', 3);
		CHAR_TO_INTEGER_MAP.put('4', 4);
		CHAR_TO_INTEGER_MAP.put('5', 5);
		CHAR_TO_INTEGER_MAP.put('6', 6);
		CHAR_TO_INTEGER_MAP.put('7', 7);
		CHAR_TO_INTEGER_MAP.put('8', 8);
		CHAR_TO_INTEGER_MAP.put('9', 9);
		// '/' is the only non-digit key and maps to 10; no other map has a matching entry, so
		// convertToString(10) returns null.
		CHAR_TO_INTEGER_MAP.put('/', 10);
	}

	public static String convertToString(Integer integer) {
		// A null argument also returns null, since HashMap allows null lookups.
		return INTEGER_TO_STRING_MAP.get(integer);
	}

	public static Integer convertToInteger(String string) {
		// Only one-character digit strings match; "07" or " 7" returns null.
		return STRING_TO_INTEGER_MAP.get(string);
	}

	public static Integer convertToInteger(Character character) {
		return CHAR_TO_INTEGER_MAP.get(character);
	}
}
