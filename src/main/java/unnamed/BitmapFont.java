package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game's font. Its resource holds three bytes, the device font's face, style and size, and
 * the text is measured and drawn with that font.
 */
public final class BitmapFont {
	Font font = Font.getDefaultFont();

	public void load(byte[] data) {
		font = Font.getFont(data[0], data[1], data[2]);
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * Returns how many characters of s from start fit in width: up to a line break, else up to
	 * the last space that fits, else as many as fit but at least one.
	 */
	public int breakLine(String s, int start, int width, boolean flag) {
		int end = start, space = -1, w = 0;
		for (; end < s.length() && s.charAt(end) != '\n'; end++) {
			if (s.charAt(end) == ' ')
				space = end;
			w += font.charWidth(s.charAt(end));
			if (w > width)
				return space > start ? space - start : Math.max(1, end - start);
		}
		return end - start;
	}

	/** Sets rect's size to that of s wrapped to width. */
	public void layout(String s, int width, Rect rect) {
		int lines = 0;
		for (int c = 0; c < s.length(); lines++) {
			c += breakLine(s, c, width, false);
			while (c < s.length() && s.charAt(c) == ' ')
				c++;
			if (c < s.length() && s.charAt(c) == '\n')
				c++;
		}
		rect.size.width = width;
		rect.size.height = lines * font.getHeight();
	}
}
