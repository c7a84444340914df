/*
 * Builds an offscreen image, either blank at a given size or decoded from a bitmap resource. Width
 * and height are kept beside the ScreenBuffer, and width() and getWidth(), like height() and
 * getHeight(), return the same values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An offscreen bitmap: the screen buffer, or a bitmap loaded from the resources (u16 width,
 * u16 height, then width * height RGB565 pixels row by row).
 */
public final class GameWorld {
	private ScreenBuffer buffer;
	private int width, height;

	/**
	 * With this constructor, buffer stays null and the size stays 0 until load succeeds.
	 */
	public GameWorld() {
	}

	public GameWorld(int width, int height) {
		this.width = width;
		this.height = height;
		buffer = new ScreenBuffer(width, height);
	}

	public MoveResult load(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			width = in.readUnsignedShort();
			height = in.readUnsignedShort();
			// One row array is reused for every line of pixels.
			int[] row = new int[width];
			buffer = new ScreenBuffer(width, height);
			Graphics g = buffer.getImage().getGraphics();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++)
					row[x] = WorldRenderer.toRgb888(in.readUnsignedShort());
				g.drawRGB(row, 0, width, 0, y, width, 1, false);
			}
			return MoveResult.SUCCESS;
		} catch (IOException e) {
			return MoveResult.FAILED;
		}
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ScreenBuffer getBuffer() {
		return buffer;
	}
}
