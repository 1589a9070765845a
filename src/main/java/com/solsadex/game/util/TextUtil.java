package com.solsadex.game.util;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class TextUtil {

	private static final Pattern EMAIL_ADDRESS = Pattern.compile(
			"[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Wraps at spaces so that lines hold at most width characters, joined with '\n'. A word longer
	 * than width gets a line of its own and is not split. Existing line breaks are kept.
	 */
	public static String wrapText(String text, int width) {
		StringBuilder sb = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			int lineLength = 0;
			for (String word : lines[i].split(" ")) {
				if (lineLength > 0 && lineLength + 1 + word.length() > width) {
					sb.append('\n');
					lineLength = 0;
				} else if (lineLength > 0) {
					sb.append(' ');
					lineLength++;
				}
				sb.append(word);
				lineLength += word.length();
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps after every width characters, for wide (CJK) text that has no spaces to break at.
	 * Existing line breaks are kept.
	 */
	public static String wrapText2(String text, int width) {
		StringBuilder sb = new StringBuilder();
		int lineLength = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lineLength = 0;
			} else if (lineLength == width) {
				sb.append('\n');
				lineLength = 0;
			}
			sb.append(c);
			if (c != '\n') {
				lineLength++;
			}
		}
		return sb.toString();
	}

	public static boolean isValidEmailAddress(String email) {
		return email != null && EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Comma-separated, e.g. [3, 17] gives "3,17" and an empty list "".
	 */
	public static String joinString(ArrayList<Integer> values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values.get(i));
		}
		return sb.toString();
	}
}
