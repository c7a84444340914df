package com.drarolix.AwBG;

/**
   Saved state info.
*/
final class SavedState
{
	/** Saved board content. */
	byte savedCells[];
	/** Saved board markers. */
	byte savedMarks[];
	/** True if saved state has been changed. */
	boolean changed;

	/**
	 * Both arrays hold three slots; slot 2 carries a piece's path mark.
	 */
	SavedState(GameBoard board)
	{
		savedCells = new byte[3];
		savedMarks = new byte[3];
	}
}
