package unnamed;

/** A point (x, y) or a step (dx, dy). */
public final class Direction {
	public int x, y;
	public int dx, dy;
}
