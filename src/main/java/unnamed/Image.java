package unnamed;

/**
 * A sprite of a sprite bank. The resource file holds each sprite as a blank placeholder: a flat
 * rectangle of one RGB565 colour, with a number of animation frames that are drawn alike.
 */
public final class Image {
	final int width, height, colour, frames;
	int frame;

	Image(int width, int height, int colour, int frames) {
		this.width = width;
		this.height = height;
		this.colour = colour;
		this.frames = frames;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Back to the first animation frame. */
	public void reset() {
		frame = 0;
	}

	/** On to the next animation frame. */
	public void step() {
		frame = (frame + 1) % frames;
	}
}
