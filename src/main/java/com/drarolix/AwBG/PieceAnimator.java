package com.drarolix.AwBG;

import unnamed.MoveResult;
import unnamed.Random;

/**
   Piece animator.
*/
final class PieceAnimator
{
	/** X position (fixed). */
	private int currentX;
	/** Y position (fixed). */
	private int currentY;
	/** Home X position (fixed). */
	private int targetX;
	/** Home Y position (fixed). */
	private int targetY;
	/** Animator state. */
	private int stage;
	/** Player index of the piece. */
	private byte pieceType;
	/** Piece index within the player (0-3). */
	private byte orientation;
	/** Destination location. */
	private int destSquare;
	/** Piece highlight state. */
	private boolean highlighted;
	/** True if piece is moving. */
	private boolean moving;
	/** True if animator is in "static wait" state. */
	private boolean waiting;
	/** Time of "static wait" start. */
	private int startTime;
	/** Frame id used to draw the piece. */
	private int frame;
	/** Start location. */
	private int homeSquare;
	/** Pointer to parent object. */
	private GameBoard board;

	/**
	   Constructor.
	   @param owner Parent object.
	*/
	public PieceAnimator(GameBoard owner)
	{
		board = owner;
	}

	/**
	   Configure animator. Return FAILED on bad arguments.
	   @param player Player index (0-3).
	   @param piece Piece index (0-3).
	*/
	final MoveResult configure(byte player, byte piece)
	{
		// A player or piece index outside 0-3 gives FAILED, but every field is still set.
		MoveResult result = MoveResult.OK;
		int square = 0;

		frame = 0;
		currentX = 0;
		currentY = 0;
		pieceType = 0;
		stage = 0;
		orientation = 0;
		waiting = false;

		// Each player box gives a pixel corner and a base square. Player 0 uses 95, 1 uses 80, 2
		// uses 85 and 3 uses 90.
		switch(player)
		{
		case 0://box 0 (blue)
			currentX = 16;
			currentY = 45;
			square = 95;
			break;
		case 1://box 1
			currentX = 141;
			currentY = 45;
			square = 80;
			break;
		case 2://box 2
			currentX = 141;
			currentY = 171;
			square = 85;
			break;
		case 3://box 3
			currentX = 16;
			currentY = 171;
			square = 90;
			break;
		default:
			result = MoveResult.FAILED;
		}//end switch

		// This is the piece offset inside its box. Player 2, piece 3 lands at pixel (178, 218)
		// with home square 88.
		switch(piece)
		{
		case 0:
			currentX += 37;
			currentY += 26;
			break;
		case 1:
			currentX += 26;
			currentY += 37;
			break;
		case 2:
			currentX += 48;
			currentY += 37;
			break;
		case 3:
			currentX += 37;
			currentY += 47;
			break;
		default:
			result = MoveResult.FAILED;
		}

		// Current and target are set to the same point, so the piece starts at rest in its box.
		targetX = MiniBoardGame.toFixed(currentX);
		targetY = MiniBoardGame.toFixedShift(currentY);
		currentX = targetX;
		currentY = targetY;
		pieceType = player;
		// Frames 59-62 are the same ids TurnController.getIconId uses per colour.
		switch(pieceType)
		{
		case 0:
			frame = 59;
			break;
		case 1:
			frame = 60;
			break;
		case 2:
			frame = 61;
			break;
		case 3:
			frame = 62;
			break;
		}//end switch

		stage = 1;
		// Home equals destination, so advance sees no path to walk.
		destSquare = square + piece;
		homeSquare = destSquare;
		highlighted = false;
		orientation = piece;
		startTime = 0;
		waiting = false;

		return result;
	}

	/**
	   Update animator state.
	   Return 0 when the piece has come to rest, else 3.
	*/
	final int advance()
	{
		GameBoard owner;
		int result = 3;
		int tempX;
		int tempY;
		int currentTime;
		int timeDelta;
		int nextSquare = 0;

		owner = board;
		currentTime = Random.ticks();
		// While waiting, or while the destination differs from home, the piece counts as moving.
		if(waiting == false && destSquare == homeSquare)
			moving = false;
		else
			moving = true;

		if(waiting)
		{
			if(currentY == targetY && currentX == targetX)
				waiting = false;
			else
			{
				// Each call closes timeDelta/50 of the remaining gap. With a gap of 1000 and a
				// delta of 10 it moves 200. After 50 time units it snaps to the target.
				timeDelta = currentTime - startTime;
				if(timeDelta < 50)
				{
					if(currentX > targetX)
						currentX -= ((currentX - targetX) *
							timeDelta) / 50;
					else
						currentX += ((targetX - currentX) *
							timeDelta) / 50;
					if(currentY > targetY)
						currentY -= ((currentY - targetY) *
							timeDelta) / 50;
					else
						currentY += ((targetY - currentY) *
							timeDelta) / 50;
				}
				else
				{
					currentX = targetX;
					currentY = targetY;
				}
				owner.dirty = true;
			}
		}
		else if(destSquare != homeSquare)//path animation state
		{
			owner.dirty = true;
			// nextPosition gives the next square on the path. Values of 100 or more use the fixed
			// sprite position, and pieces 2 and 3 take the next slot there.
			nextSquare = GameBoard.nextPosition(pieceType, destSquare);
			if(nextSquare >= 100)
			{
				tempX = MiniBoardGame.toFixed(GameBoard.getSpriteA(pieceType, orientation));
				tempY = MiniBoardGame.toFixedShift(GameBoard.getSpriteB(pieceType, orientation));
				if(orientation > 1)
					nextSquare += 1;
			}
			else
			{
				tempX = MiniBoardGame.toFixed(owner.getX(nextSquare) + 1);
				tempY = MiniBoardGame.toFixedShift(owner.getY(nextSquare) - 2);
			}
			// Each axis moves at most 400 fixed units per call and is clamped at the step target.
			if(currentX < tempX)
			{
				currentX += 400;
				if(currentX > tempX)//don't overshoot
					currentX = tempX;
			}
			else if(currentX > tempX)
			{
				currentX -= 400;
				if(currentX < tempX)//don't overshoot
					currentX = tempX;
			}
			if(currentY < tempY)
			{
				currentY += 400;
				if(currentY > tempY)//don't overshoot
					currentY = tempY;
			}
			else if(currentY > tempY)
			{
				currentY -= 400;
				if(currentY < tempY)//don't overshoot
					currentY = tempY;
			}
			// On reaching a step, the tile leaves its square. Reaching home connects it, plays
			// sound 4000 and returns 0.
			if(currentX == tempX && currentY == tempY &&
				destSquare != homeSquare)//go to next square
			{
				owner.removeTile(pieceType, orientation);
				destSquare = nextSquare;
				if(destSquare != homeSquare)//mark the cell passed over
				{
					int col = owner.getColumn(destSquare);
					int row = owner.getRow(destSquare);
					// TurnController clears slot 2 to -1 and 9 once the move is placed.
					owner.cells[col][row].savedMarks[2] = orientation;
					owner.cells[col][row].savedCells[2] = pieceType;
				}
				else//stop
				{
					result = 0;
					owner.placeOn(pieceType, orientation, destSquare);
					destSquare = homeSquare;
					MiniBoardGame.playSound(4000);
				}
			}
		}
		return result;
	}

	/**
	   Draw token and shadow.
	*/
	final MoveResult draw()
	{
		MoveResult result = MoveResult.OK;
		int screenX;
		int screenY;

		screenX = MiniBoardGame.fromFixed(currentX);
		screenY = MiniBoardGame.fromFixedShift(currentY);
		// The shadow is drawn first, offset by (-1, +3) at alpha 180, so the token covers it.
		MiniBoardGame.graphics.drawSprite(63, screenX - 1,
			screenY + 3, 0, 180);
		MiniBoardGame.graphics.drawSprite(frame, screenX, screenY, 0,
			255);
		// The highlight frame shows only after the round is won.
		if(highlighted && board.isRoundWon())
			MiniBoardGame.graphics.drawSprite(64, screenX, screenY, 0,
				190);
		return result;
	}

	/**
	   Set highlight state.
	   @param flag True for highlight on.
	*/
	final void setHighlighted(boolean flag)
	{
		highlighted = flag;
	}

	/**
	   Set destination to specified square index.
	   @param slot Slot index.
	*/
	final MoveResult setDestination(int slot)
	{
		MoveResult result = MoveResult.OK;
		GameBoard owner;
		int ii = 0, temp;

		owner = board;
		owner.dirty = true;
		temp = destSquare;
		destSquare = slot;
		homeSquare = destSquare;
		// Squares below 72 aim at the board. Squares 100 and up snap to the sprite position.
		// Squares 80-99 start the timed wait back to the box. Square 72 and 73-79 snap to the
		// target.
		if(homeSquare < 72)
		{
			pointAt(slot, 0);
			if(temp != destSquare)//sound on certain squares, when the square changes
			{
				switch(pieceType)
				{
				case 0:
					if(homeSquare == 38)
						MiniBoardGame.playSound(4001);
					break;
				case 1:
					if(homeSquare == 51 &&
						(temp != destSquare))
						MiniBoardGame.playSound(4001);
					break;
				case 2:
					if(homeSquare == 12)
						MiniBoardGame.playSound(4001);
					break;
				case 3:
					if(homeSquare == 25)
						MiniBoardGame.playSound(4001);
					break;

				}//end switch
			}
		}
		else if(homeSquare >= 100)
		{
			ii = GameBoard.getSpriteA(pieceType, orientation);
			temp = GameBoard.getSpriteB(pieceType, orientation);
			currentX = MiniBoardGame.toFixed(ii);
			currentY = MiniBoardGame.toFixedShift(temp);
			MiniBoardGame.playSound(4004);
		}
		else if(homeSquare >= 80 &&
			homeSquare < 100 && !waiting)
		{
			waiting = true;
			moving = true;
			startTime = Random.ticks();
		}
		else if(!waiting)//not currently moving
		{
			currentX = targetX;
			currentY = targetY;
		}
		return result;
	}

	/**
	   Set destination to specified game board square; the drawing
	   offset depends on the square's content and on 'direction'.
	*/
	final MoveResult pointAt(int slot, int direction)
	{
		MoveResult result = MoveResult.NONE;
		GameBoard owner;
		int temp1;
		int temp2;

		// Slots above 72 return NONE and change nothing.
		if(slot > 72)
			return result;
		owner = board;
		temp1 = owner.getMatchColor(slot);
		result = MoveResult.CHANGED;
		owner.dirty = true;
		// Empty squares (9) use the (+1, -2) offset that advance also uses. Occupied squares shift
		// by direction.
		if(temp1 != 9)
		{
			if(direction == 1)
			{
				temp1 = owner.getX(slot) - 1;
				temp2 = owner.getY(slot) + 2;
			}
			else
			{
				temp1 = owner.getX(slot) + 6;
				temp2 = owner.getY(slot) - 1;
			}
		}
		else
		{
			temp1 = owner.getX(slot) + 1;
			temp2 = owner.getY(slot) - 2;
		}
		currentX = MiniBoardGame.toFixed(temp1);
		currentY = MiniBoardGame.toFixedShift(temp2);
		destSquare = slot;
		return result;
	}

	/**
	   Return true if animation is in progress.
	*/
	final boolean isAnimating()
	{
		// This also stays true while the moving flag set by advance or setDestination is still
		// raised.
		if(waiting == false && destSquare == homeSquare && moving == false)
			return false;
		else
			return true;
	}

	/**
	   Return target square.
	*/
	public final int getDestSquare()
	{
		return destSquare;
	}

	/**
	   Return pixel-wise game board x position of animator.
	*/
	public final int getPixelX()
	{
		return MiniBoardGame.fromFixed(currentX);
	}

	/**
	   Return pixel-wise game board y position of animator.
	*/
	public final int getPixelY()
	{
		return MiniBoardGame.fromFixedShift(currentY);
	}

	/**
	   Set home square.
	*/
	public final void setHomeSquare(int square)
	{
		homeSquare = square;
	}

	/**
	   Return home square.
	*/
	public final int getHomeSquare()
	{
		return homeSquare;
	}

	/**
	   Set current square.
	*/
	public final void setDestSquare(int square)
	{
		destSquare = square;
	}
}
