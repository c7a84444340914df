/*
 * Supplies move expansion and position scoring for a search, with both methods reading the active
 * GameBoard through MiniBoardGame.game.activeScreen. generateMoves scans a 61-cell byte state and,
 * for each own piece that the packed roll can move, adds one modified copy of the state to the
 * list. evaluate scores such a state, often with plain random noise and otherwise with index sums
 * that depend on the game variant.
 */
package com.drarolix.AwBG;

import unnamed.MoveList;
import unnamed.MoveResult;
import unnamed.Random;

/**
   Move generator.
*/
final class MoveGenerator extends MoveSearch
{
	public MoveGenerator()
	{
		capacity = 1000;
	}

	/**
	   Score a board state for the colour in the low nibble of 'desc'.
	*/
	public final int evaluate(ByteBlock tiles, int desc)
	{
		GameBoard board = (GameBoard) MiniBoardGame.game.activeScreen;
		int score = 0;
		int count = (desc >> 4) & 0xF;
		int color = desc & 0xF;
		int rand = Random.nextInt(100);
		int variant = MiniBoardGame.game.variant;

		// Once the round is won, the fullest scoring, variant 2, is used whatever the chosen
		// variant.
		if(board.isRoundWon())
			variant = 2;
		// With variant 0 the random score is returned 90% of the time and with variant 1 60% of
		// the time. For example, rand 75 returns noise in variant 0 but falls through to
		// positional scoring in variant 1.
		if((variant == 0 && rand < 90) || (variant == 1 && rand < 60))
			return Random.nextInt(100);
		for(int ii = 0; ii < 61; ii++)
		{
			if(tiles.data[ii] == color)
			{
				if(ii >= 4)
				{
					score += ii;
					// Cells from 55 upward get only their index and the variant adjustment, with
					// no neighbour check.
					if(ii >= 55)
					{
						if(variant == 0)//use stupid strategy
							score -= Random.nextInt(ii - 10);
						else if(variant == 2)
							score += ii;
						continue;
					}
					if(count == 6)
						continue;
					// Each of the next five cells holding a value of 3 or more that is not this
					// colour adds its index. For example, an own piece at 20 with a foe at 23 adds
					// 23.
					for(int jj = 1; jj < 6; jj++)//check for neighbors
					{
						int pos = ii + jj;
						if(pos >= 0 && pos < 61 && tiles.data[pos] >= 0)
							if(tiles.data[pos] >= 3 && (tiles.data[pos] != color))
								score += ii + jj;
						if(variant == 2)
						{
							pos = ii - jj;
							if(pos >= 0 && pos < 61 && tiles.data[pos] >= 0)
								if(tiles.data[pos] >= 3 && (tiles.data[pos] != color))
									score -= ii + jj;
						}
					}
				}
				else if(variant != 0)
					score -= 150;
			}
			else if(tiles.data[ii] >= 0 && tiles.data[ii] <= 3 &&
				variant == 2)
				score -= 20;
		}
		return score;
	}

	/**
	   Generate moves for specified state.
	   The high nibble of 'color' holds the roll, the low nibble the colour.
	   Each resulting board is added to 'moves'.
	*/
	public final MoveResult generateMoves(ByteBlock sourceState,
		MoveList moves, int fromColor, byte color, boolean skipFollowups)
	{
		int ii;
		MoveResult result = MoveResult.NONE;
		int roll = (color >> 4) & 0xF;
		color &= 0xF;
		// Cells holding either color or color+4 count as this colour's pieces.
		byte target = (byte)(color+4);

		for(ii = 0; ii < 61; ii++)
		{
			if(sourceState.data[ii] == color || sourceState.data[ii] == target)
			{
				GameBoard board = (GameBoard) MiniBoardGame.game.activeScreen;
				int nextIndex = -1;
				boolean placed = board.hasPlacedOn(color);
				// From an index below 4 a piece can enter only at cell 4, on a roll of 6 or 10, or
				// on a roll of 0 once the colour has placed.
				if(ii < 4)
				{
					if(roll == 6 || roll == 10)
						nextIndex = 4;
					else if(roll == 0 && placed)
						nextIndex = 4;
				}
				else if(ii <= 59)
				{
					// A move past cell 60 is dropped, so 57 plus 5 gives no move.
					nextIndex = ii + roll;
					if(nextIndex > 60)
						nextIndex = -1;
				}
				//can't land on own piece
				if(nextIndex != -1 && nextIndex != 60 &&
					sourceState.data[nextIndex] == color)
					nextIndex = -1;
				if(nextIndex != -1)
				{
					ByteBlock tiles = new ByteBlock(61,
						sourceState.data);
					// A source cell holding color+4 drops back to color, and a source holding
					// plain color becomes 9. An occupied destination, meaning any value other than
					// 9, becomes color+4.
					if(tiles.data[ii] == target)
						tiles.data[ii] = color;
					else
						tiles.data[ii] = 9;

					if(tiles.data[nextIndex] != 9)
						tiles.data[nextIndex] = target;
					else
						tiles.data[nextIndex] = color;
					moves.addElement(tiles);
				}
			}
		}
		return result;
	}
}
