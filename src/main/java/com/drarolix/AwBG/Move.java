package com.drarolix.AwBG;

/**
   Generic move from 1 position to another.
*/
final class Move
{
	/** Starting location. */
	byte from;
	/** Destination type. */
	byte to;

	/**
	 * The board is not kept; from and to start at zero.
	 */
	Move(GameBoard board)
	{}
}
