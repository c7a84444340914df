package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws into a world's offscreen image, and puts that image on the canvas. Colours are RGB565;
 * an alpha below 255 blends with what is drawn already. Text anchors: 0 left, 1 centre, 2 right.
 */
public final class WorldRenderer {
	private final GameWorld world;
	private final GameCanvas canvas;
	private Graphics g;
	private final Direction origin = new Direction();

	public WorldRenderer(GameWorld world, GameCanvas canvas) {
		this.world = world;
		this.canvas = canvas;
		setTarget(null);
	}

	public static int rgb(int r, int g, int b) {
		return ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
	}

	static int toRgb888(int c) {
		int r = (c >> 11) & 0x1F, g = (c >> 5) & 0x3F, b = c & 0x1F;
		return ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2);
	}

	public void fillRect(int colour, int x, int y, int w, int h, int alpha) {
		if (w <= 0 || h <= 0)
			return;
		if (alpha >= 255) {
			g.setColor(toRgb888(colour));
			g.fillRect(x, y, w, h);
			return;
		}
		int[] pixels = new int[w * h];
		int argb = (Math.max(alpha, 0) << 24) | toRgb888(colour);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = argb;
		g.drawRGB(pixels, 0, w, x, y, w, h, true);
	}

	public void drawSprite(int id, int x, int y, int flags, int alpha) {
		Image sprite = SpriteBank.get(id);
		if (sprite != null)
			fillRect(sprite.colour, x, y, sprite.width, sprite.height, alpha);
	}

	public void drawImage(Image sprite, int x, int y) {
		fillRect(sprite.colour, x, y, sprite.width, sprite.height, 255);
	}

	public void drawImage(GameWorld src, int sx, int sy, int dx, int dy, int w, int h) {
		g.drawRegion(src.getBuffer().getImage(), sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
	}

	public void drawText(String s, BitmapFont font, int x, int y, int anchor, int flags, int alpha) {
		g.setFont(font.font);
		g.setColor(0);
		g.drawString(s, x, y, Graphics.TOP | (anchor == 1 ? Graphics.HCENTER : anchor == 2 ? Graphics.RIGHT : Graphics.LEFT));
	}

	public void drawText(String s, BitmapFont font, int x, int y, int width, int anchor, int flags, int alpha) {
		drawText(s, font, x + width * anchor / 2, y, anchor, flags, alpha);
	}

	/** Puts the offscreen image on the canvas. */
	public void flush(Rect r) {
		canvas.repaint();
	}

	/** Puts a strip of the offscreen image on the canvas. */
	public void fillBar(int x, int y, int w, int h) {
		canvas.repaint(x, y, w, h);
	}

	public Direction getOrigin() {
		return origin;
	}

	/** Draws into the given world from now on; null draws into the screen again. */
	public void setTarget(GameWorld w) {
		g = (w == null ? world : w).getBuffer().getImage().getGraphics();
	}
}
