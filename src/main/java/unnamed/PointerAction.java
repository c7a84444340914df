/*
 * Integer codes for the press, drag and release phases of a pointer.
 */
package unnamed;

/** Kinds of PointerEvent. */
public final class PointerAction {
	public static final int PRESSED = 1;
	public static final int DRAGGED = 2;
	public static final int RELEASED = 3;
}
