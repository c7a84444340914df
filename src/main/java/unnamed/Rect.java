/*
 * A mutable position and size; size is final, so its Size object is changed in place, never
 * replaced.
 */
package unnamed;

/** A rectangle: position and size. */
public final class Rect {
	public static final class Size {
		public int width, height;
	}

	public int x, y;
	public final Size size = new Size();

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		size.width = width;
		size.height = height;
	}
}
