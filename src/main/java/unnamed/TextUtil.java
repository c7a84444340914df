/*
 * Scans with indexOf from a moving start, so each match is consumed once and the text between
 * matches is kept; replace rebuilds the string around the matches, split collects the pieces.
 */
package unnamed;

import java.util.Vector;

public final class TextUtil {
	/** Replaces every occurrence of from in s by to. */
	public static String replace(String s, String from, String to) {
		StringBuffer out = new StringBuffer();
		int start = 0, i;
		while ((i = s.indexOf(from, start)) >= 0) {
			out.append(s.substring(start, i)).append(to);
			start = i + from.length();
		}
		return out.append(s.substring(start)).toString();
	}

	/** Splits s at each sep. */
	public static String[] split(String s, String sep) {
		Vector parts = new Vector();
		int start = 0, i;
		while ((i = s.indexOf(sep, start)) >= 0) {
			parts.addElement(s.substring(start, i));
			start = i + sep.length();
		}
		// The rest after the last separator is always added, so "a,,b" gives three parts and a
		// string without sep gives one.
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
