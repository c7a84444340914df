package com.drarolix.AwBG;

/**
   Board marker.
*/
final class Marker
{
	/** Row index. */
	int row;

	/** Column index. */
	int column;

	/** Marker type. */
	byte kind;

	/**
	 * The board is not kept; every field starts at zero.
	 */
	Marker(GameBoard board)
	{}
}
