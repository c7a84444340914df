package unnamed;

/** A pointer event of the canvas, relative to the renderer's origin. */
public final class PointerEvent {
	public int action;
	public int x, y;

	public PointerEvent(GameCanvas canvas) {
	}
}
