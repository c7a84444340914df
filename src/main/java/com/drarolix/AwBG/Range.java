package com.drarolix.AwBG;

/**
   Integer range.
*/
final class Range
{
	/** Start of range. */
	int low;
	/** End of range. */
	int high;

	/**
	 * The board is not kept; low and high start at zero.
	 */
	Range(GameBoard board)
	{}
}
