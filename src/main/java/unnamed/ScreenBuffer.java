package unnamed;

import javax.microedition.lcdui.Image;

/** An offscreen image to draw into. */
public final class ScreenBuffer {
	private final Image image;

	public ScreenBuffer(int width, int height) {
		image = Image.createImage(width, height);
	}

	public Image getImage() {
		return image;
	}
}
