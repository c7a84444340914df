/*
 * Drives one colour's turn on the GameBoard as a state machine that update advances on each call,
 * branching on the board's state number. beginMove stores a roll, opens a spinner dialog and
 * enters state 9, where each piece's target is computed. In state 3, onKey lets a mode 1 player
 * pick a piece, while mode 2 asks the searcher for the best move. State 6 waits for the pieces to
 * come to rest and then places the moved piece. finishTurn and isLocked then carry the turn
 * through states 18, 19 and 11–13.
 */
package com.drarolix.AwBG;

import unnamed.MoveResult;
import unnamed.Random;
import unnamed.WorldRenderer;

/**
   Turn controller.
*/
public final class TurnController extends MenuItem2
{
	/**
	 * Each flag lets its dialog, 13 or 12, appear at most once per controller.
	 */
	private boolean hintPending = true;
	private boolean introPending = true;
	private byte currentRoll = 1;
	private int mode = 1;
	private byte colour = 9;

	/**
	 * The screen must already hold its searcher, because the constructor copies that reference.
	 */
	public TurnController(GameBoard screen)
	{
		this.screen = screen;
		selected = false;
		colour = 9;
		mode = 1;
		currentRoll = 1;
		hintPending = true;
		introPending = true;
		searcher = this.screen.searcher;
	}

	/** Update. */
	public final void update()
	{
		TurnController current;
		GameBoard target;
		int state;

		target = (GameBoard) screen;
		state = target.getState();

		if(selected)
		{
			current = (TurnController) target.currentItem;

			// This reads the mode of the board's current item, not of this one. A mode 0 current
			// item only ends, reports or aborts the turn.
			if(current.mode == 0)
			{
				switch(state)
				{
				case 10:
				case 11:
				case 12:
				case 13:
					finishTurn();
					break;
				case 19:
					showEndMessage();
					break;
				default:
					abortMove();
				}
			}
			else if(target.allBlocked(colour) && state == 0)
			{
				// When every piece of this colour is blocked in state 0, the round ends if the
				// board is nearly full and the move is aborted otherwise.
				if(target.isNearlyFull())//end round
					target.endRound();
				else
					abortMove();
			}
			else
			{
				switch(state)
				{
				case 0:
					target.currentSlot = colour;
					target.setState(2);
					break;
				case 2:
					// No roll happens until the board reports it is empty.
					if(target.isEmpty())
					{
						//clear color tint
						for(int ii = 0; ii < 4; ii++)
							for(int jj = 0; jj < 4; jj++)
								target.tiles[ii][jj].setHighlighted(false);
						int roll = Random.nextInt(100);
						//get random 1-6 for pre-roll
						int preRoll = Random.nextInt(6);
						preRoll++;//convert 0-5 to 1-6
						// A forced 6 is possible only in mode 1 after this colour has placed. For
						// example, roll 25 forces a 6 in variant 0 but not in variant 1, and other
						// variants never force one.
						if(target.hasPlacedOn(colour) &&
							mode == 1)
						{
							switch(MiniBoardGame.game.variant)
							{
								case 0://easy mode: 40% chance of a forced 6
									if(roll < 40)
										preRoll = 6;
									break;
								case 1://hard mode: 10% chance of a forced 6
									if(roll < 10)
										preRoll = 6;
									break;
							}//end switch
						}
						beginMove((byte)preRoll);
					}
					break;
				case 3:

					// With no moves, mode 1 shows the intro dialog once and stays in state 3.
					// Later visits go to state 7.
					if(target.moveCount == 0)
					{
						if(mode == 1 && introPending)
						{
							MiniBoardGame.game.popup =
								new Dialog(12);
							target.dirty = true;
							introPending = false;
						}
						else
							target.setState(7);
					}
					else if(mode == 2)
					{
						int pos;

						ByteBlock oldState = new ByteBlock(61);
						ByteBlock newState = new ByteBlock(61);
						// The roll goes in the high nibble and the colour in the low, the
						// layout generateMoves unpacks. Rotation 5 with colour 2 gives 0x52.
						pos = (target.roll & 0xF) << 4 | (colour & 0xF);
						// fillPattern writes this colour's pattern into oldState, and findBestMove
						// writes the chosen result into newState.
						target.fillPattern(colour, oldState.data);
						if(searcher.findBestMove(0, oldState, newState,
							(byte)pos) == MoveResult.OK)
						{
							state = 6;
							// The first changed cell is mapped back to a board square. That cell's
							// saved slot 0 then gives the player and piece, which are copied into
							// the cursor.
							pos = GameBoard.firstDifference(oldState.data, newState.data);
							if(pos != -1)
							{
								pos = target.getPatternIndex(pos);
								int col = target.getColumn(pos);
								int row = target.getRow(pos);
								target.cursor.from =
									target.cells[col][row].savedCells[0];
								target.cursor.to = target.cells[col][row].savedMarks[0];
								if(target.cursor.to != -1)
								{
									target.countSelected();
									pos = target.pendingSlots[
										target.cursor.to];
									if(pos != -1)
									{
										target.rotateSelected(pos);
										state = 3;
									}
								}
								else
									state = 5;
							}
							// Local state 5 means cursor.to was -1, and then the board stays in
							// state 3. If no cell differs, the local value is still 6 and the
							// board moves to state 6 anyway.
							if(state != 5)
								target.setState(6);
						}
					}
					break;
				case 6:
					boolean result = true;//all pieces at rest
					// The turn waits until all four of this colour's animators have their
					// destination equal to their home square.
					for(int ii = 0; ii < 4; ii++)
					{
						if(target.tiles[colour][ii].getDestSquare() !=
							target.tiles[colour][ii].getHomeSquare())
						{
							result = false;
							break;
						}
					}
					if(result)
					{
						int slot = -1;
						// A slot exists only when cursor.from is below 9 and cursor.to is below 4.
						if(target.cursor.from != 9 &&
							target.cursor.from < 9 &&
							target.cursor.to < 4)
							slot =
								target.tiles[target.cursor.from][target.cursor.to].
									getHomeSquare();
						if(slot != -1)
						{
							// The tryPlace result is reused as state. 0 aborts, 1 rolls again, 2
							// shows the hint once and then rolls 10, and 5 returns to selection.
							state = target.tryPlace(colour, slot);
							target.releaseSelection();
							switch(state)
							{
							case 0:
								abortMove();
								break;
							case 1:
								target.setState(2);
								break;
							case 2:
								if(mode == 1 &&
									hintPending)
								{
									MiniBoardGame.game.popup =
										new Dialog(13);
									target.dirty = true;
									hintPending = false;
								}
								beginMove((byte)10);
								break;
							case 5:
								target.setState(3);
								break;
							default:
								break;
							}//end switch

							//clear selection pattern
							int col;
							int row;

							// This clears the path marks that animators leave in saved slot 2. The
							// whole 15 by 15 grid is swept, so the [row][col] order reaches the
							// same cells as [col][row].
							for(row = 0; row <
								15; row++)
							{
								for(col = 0; col <
									15; col++)
								{
									if(target.cells[row][col].savedMarks[2] !=
										-1)
									{
										target.cells[row][col].savedMarks[2] = -1;
										target.cells[row][col].savedCells[2] = 9;
									}
								}
							}
							break;
						}
					}
					break;
				case 9:
					// A roll above 6 is not kept as the previous roll. A roll of 10 therefore never
					// overwrites it.
					if(target.roll <= 6)
						target.previousRoll = target.roll;
					target.roll = currentRoll;
					int moves = 0;
					// moveCount becomes the number of the four pieces for which computeTarget
					// succeeds.
					target.clearPending();
					for(int ii = 0; ii < 4; ii++)
					{
						if(target.computeTarget(colour, ii))
							moves++;
					}
					target.moveCount = moves;
					if(moves > 0)
					{
						// A move is preselected only once the board is ready, and onKey sets it
						// ready on the first key in state 3.
						if(target.isReady())
							target.chooseMove(colour);
						target.setState(3);
					}
					else if(mode == 1 && introPending)
					{
						MiniBoardGame.game.popup = new Dialog(12);
						target.dirty = true;
						introPending = false;
					}
					else if(currentRoll == 6)
					{
						MiniBoardGame.playSound(4001);
						target.setState(2);
					}
					else
						target.setState(7);
					break;
				case 10:
				case 11:
				case 12:
				case 13:
					break;
				case 14:
				case 15:
				case 16:
				case 17:
					//timer expired or dismissed
					int level = target.getLevel();
					// The pick lies from 1 to 6 and is pushed off the current level. Level 6 gives
					// 5 and level 1 gives 2, while level 3 gives 2 or 4 on a coin flip.
					int pick = Random.nextInt(6);//random pick
					pick = pick + 1;
					boolean computerTurn = false;
					if(mode == 2)
						computerTurn = true;
					if(pick == level)//example pick 1, roll 1
					{
						if(level == 6)
							pick = 5;
						else if(level == 1)
							pick = 2;
						else
						{
							if(Random.nextInt(10) < 5)
								pick = level - 1;
							else
								pick = level + 1;
						}
					}
					// Only a pick above the level updates the selection and the level.
					if(pick > level)
					{
						target.setSelection(colour);
						target.setLevel(pick);
					}
					target.dialog = new DialogScreen(computerTurn);
					target.dialog.spinner.start(pick);
					// Once the spinner dialog is up, state 21 ends the turn on the next update.
					target.setState(21);
					break;
				case 19:
					showEndMessage();
					break;
				case 21:
					finishTurn();
					break;
				default:
				}//end switch
			}
		}
	}

	/** Return selection state. */
	public final boolean isSelected()
	{
		return selected;
	}

	/** Finish turn. */
	private MoveResult finishTurn()
	{
		GameBoard screen;

		screen = (GameBoard) this.screen;
		// Colours 0–2 go to state 18, which isLocked then maps to 13, 12 or 11. Colour 3 goes to
		// 19, where update shows the end message.
		if(colour != 3)
			screen.setState(18);
		else
			screen.setState(19);
		return MoveResult.OK;
	}

	/** Say have no moves. */
	private MoveResult showEndMessage()
	{
		MiniBoardGame.game.popup = new Dialog(14);
		screen.dirty = true;
		return MoveResult.CHANGED;
	}

	/** Process a keypress. */
	public final MoveResult onKey(char keyCode)
	{
		MoveResult result = MoveResult.OK;
		GameBoard screen;
		int state;
		DialogScreen dialog;

		screen = (GameBoard) this.screen;
		state = screen.getState();

		//handle dialog
		if(screen.dialog != null)
		{
			dialog = screen.dialog;
			if(keyCode == '\ue006')//possibly dismiss dlg menu
			{
				if(dialog.computerTurn || dialog.spinner == null ||
					dialog.spinner.isBusy() != true)
					dialog.detach();//return to main screen
				else
					dialog.spinner.restart();
			}
			return result;
		}

		// Keys reach the board only for a selected mode 1 item.
		if(mode != 1)
			return result;
		if(selected == false)
			return result;
		switch(state)
		{
		case 1:
			if(keyCode == '\ue006')
			{
				result = MoveResult.CHANGED;
				screen.setState(2);
			}
			break;
		case 2:
			break;
		case 3:
			// The first key in state 3 only marks the board ready and preselects a move. Later
			// keys move the selection or confirm it.
			if(screen.isReady() == false)
			{
				screen.setReady(true);
				screen.chooseMove(colour);
			}
			else
				switch(keyCode)
				{
				case '\ue001':
				case '\ue003':
					screen.moveSelection(colour, false);
					break;
				case '\ue002':
				case '\ue004':
					screen.moveSelection(colour, true);
					break;
				case '\ue006'://select highlighted tile
					// Only a piece of this colour with a pending slot can be chosen, and choosing
					// it starts the rotation and the wait in state 6.
					if(screen.cursor.from == colour)
					{
						int newSlot =
							screen.pendingSlots[screen.cursor.to];
						if(newSlot != -1)//when not -1 have pending move
						{
							screen.rotateSelected(newSlot);
							//wait for animation to finish
							screen.setState(6);
							MiniBoardGame.game.setMessageIds(0, 5010);
						}
					}
					break;
				}//end switch
			break;
		case 4:
			if(keyCode != '\ue006')
				screen.setState(3);
			break;
		default:
			// States with no key handling report FAILED, except state 2, which returns OK.
			result = MoveResult.FAILED;
		}//end switch

		return result;
	}

	/** Start a move with the specified roll. */
	private MoveResult beginMove(byte roll)
	{
		MoveResult result = MoveResult.CHANGED;
		boolean computerTurn;
		GameBoard target;

		target = (GameBoard) screen;
		computerTurn = false;
		if(this.mode == 2)
			computerTurn = true;
		// Update reads the roll from currentRoll in state 9 as the new roll.
		currentRoll = roll;
		// The state is set before the dialog opens, so the roll is applied while the spinner shows
		// it.
		target.setState(9);
		target.dialog = new DialogScreen(computerTurn);
		target.dialog.spinner.start(currentRoll);
		return result;
	}

	/** Return color. */
	final int getColour()
	{
		return colour;
	}

	/** Return to menu. */
	private MoveResult abortMove()
	{
		MoveResult result = MoveResult.OK;
		GameBoard target;

		target = (GameBoard) screen;
		// State 7 waits in isLocked until the board is empty and then restarts at state 0.
		target.clearPending();
		target.setState(7);
		return result;
	}

	/** Advance waiting states; return true if the state was changed. */
	public final boolean isLocked()
	{
		boolean changed = false;
		GameBoard screen;
		int state;

		screen = (GameBoard) this.screen;
		state = screen.getState();
		if(7 == state)
		{
			if(screen.isEmpty())
			{
				screen.setState(0);
				changed = true;
			}
		}
		else if(18 == state)
		{
			// In state 18, colour 3 causes no change. Only colours 0–2 move on, to states 13, 12
			// and 11.
			if(colour != 3)
			{
				switch(colour)
				{
				case 0:
					state = 13;
					break;
				case 1:
					state = 12;
					break;
				default:
					state = 11;
				}
				screen.setState(state);
				changed = true;
			}
		}
		return changed;
	}

	/** Return menu item color. */
	public final int getTextColor()
	{
		int temp;

		switch(colour)
		{
		case 0://blue
			temp = WorldRenderer.rgb(0x00, 0x00, 0xFF);
			break;
		case 1://red
			temp = WorldRenderer.rgb(0xFF, 0x00, 0x00);
			break;
		case 2://green
			temp = WorldRenderer.rgb(0x00, 0xFF, 0x00);
			break;
		default://yellow
			temp = WorldRenderer.rgb(0xFF, 0xFF, 0x00);
			break;
		}
		return temp;
	}

	/** Append label to specified buffer. */
	public final boolean appendText(StringBuffer buffer)
	{
		buffer.append(label);
		return true;
	}

	/** Return true if user can take action. */
	public final boolean isEnabled()
	{
		GameBoard screen;
		boolean result;

		screen = (GameBoard) this.screen;
		result = false;
		// Mode 0 items are never enabled, and other modes are enabled only while some piece can
		// move.
		if(mode != 0 && screen.allBlocked(colour) == false)
			result = true;
		return result;
	}

	/** Return icon frame id. */
	public final int getIconId()
	{
		int i;

		switch(colour)
		{
		case 0:
			// These frame ids 59–62 match the sprites PieceAnimator draws for players 0–3.
			i = 59;
			break;
		case 1:
			i = 60;
			break;
		case 2:
			i = 61;
			break;
		default:
			i = 62;
		}
		return i;
	}

	/** Return mode. */
	public final int getMode()
	{
		return mode;
	}

	/** Set color. */
	public final void setColour(byte value)
	{
		colour = value;
	}

	/** Set mode. */
	public final void setMode(int value)
	{
		mode = value;
	}

	public final void setLabel(String s)
	{
		label = s;
	}

	/** Set selection status. */
	public final void setSelected(boolean flag)
	{
		selected = flag;
		// Selecting the item also resets the same message ids that confirming a move sets.
		MiniBoardGame.game.setMessageIds(0, 5010);
	}
}
