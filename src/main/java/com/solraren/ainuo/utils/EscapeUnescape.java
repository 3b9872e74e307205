package com.solraren.ainuo.utils;

/**
 * Undoes JavaScript's escape(): %XX is one character, %uXXXX one UTF-16 unit; a % that starts
 * neither stays as it is.
 */
public class EscapeUnescape {
	public static String unescape(String src) {
		StringBuilder out = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			int len = 0;
			if (c == '%') {
				len = (i + 1 < src.length() && src.charAt(i + 1) == 'u') ? 6 : 3;
				int start = i + len - (len == 6 ? 4 : 2);
				try {
					out.append((char) Integer.parseInt(src.substring(start, i + len), 16));
				} catch (RuntimeException e) {
					len = 0;
				}
			}
			if (len == 0) {
				out.append(c);
				len = 1;
			}
			i += len;
		}
		return out.toString();
	}
}
