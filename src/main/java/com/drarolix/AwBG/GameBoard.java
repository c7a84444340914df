/*
 * Runs a four-player race game on a 15 by 15 grid, in which each player's four pieces leave a base
 * cell, circle a shared 52-cell track, climb a five-cell home column and stop on a finish cell in
 * the centre. Cell numbers are the common currency: 0..51 are the track, 52..71 the home columns,
 * 80..98 the bases and 100..107 the finish cells, and positions, getColumn/getRow and
 * cellColumn/cellRow turn them into grid squares. The cells grid records which player and piece
 * sit in up to three stack slots per square. placeTile keeps that grid in step with each piece's
 * destination by pairing removeTile with placeOn. computeTarget turns the roll into a pending
 * target, and chooseMove picks a piece from the searcher's best move. tryPlace, isNearlyFull and
 * endRound fill the finishing queue and switch to the pulsing end-of-round state.
 */
package com.drarolix.AwBG;

import java.util.Vector;

import unnamed.MoveResult;
import unnamed.Random;
import unnamed.SpriteBank;
import unnamed.TextUtil;

final class GameBoard extends MenuScreen {

	/**
	 * Also the player count: tiles is four players by four pieces, and queue, slotActive and
	 * pendingSlots each hold four entries.
	 */
	static final int NUM_PIECES = 4;
	/**
	 * 52 shared track cells (0..51) plus five home-column cells for each of the four players
	 * (52..71).
	 */
	static final int MAX_POSITIONS = 72;
	private static final int MAX_CELLS = 15;
	/**
	 * 9 is the "nobody" value across the class: an empty player slot in a square, no selected
	 * player in cursor.from, no current player in currentSlot and an empty place in queue.
	 */
	private static final int NO_CELL = 9;
	/**
	 * reset sets state to this value directly. Once state is STATE_MOVE_EFFECT, setState ignores
	 * every other value, so only reset leaves that state.
	 */
	private static final int STATE_PLAYING = 19;
	private static final int STATE_MOVE_EFFECT = 22;
	private static final int NUM_MARKERS = 3;

	private static final int INITIAL_SELECTION = 0;

	private static final int TRANSFER_READY = 59;
	private SpriteBank spritesA;
	private SpriteBank spritesB;

	/**
	 * The finish cells 100..107 form the centre 3x3 of the grid, and computeTarget gives each
	 * player two of them, the second for pieces 2 and 3: player 1 gets 100/101, player 2 gets
	 * 102/103, player 3 gets 104/105 and player 0 gets 106/107.
	 */
	private static final int TILE_HOLE_6 = 100;
	private static final int TILE_HOLE_9 = 103;
	private static final int TILE_EXIT_4 = 104;
	private static final int TILE_EXIT_5 = 105;
	private static final int TILE_EXIT_6 = 106;
	private static final int TILE_FLIP = 107;

	/**
	 * These are the base cells of piece 0 for player 1 (80..83) and player 0 (95..98). getColumn
	 * puts 80..88 in column 14 and 90..98 in column 0.
	 */
	private static final int ROW_WALL_W = 80;
	private static final int ROW_WALL_N = 95;

	/**
	 * Index of the player whose turn it is, 0..3, or 9 for none. drawArena, chooseMove and
	 * getPatternIndex read it, and selectIndex sets it.
	 */
	int currentSlot = INITIAL_SELECTION;
	/**
	 * alpha and alphaStep drive the pulse of the first finisher's pieces while in
	 * STATE_MOVE_EFFECT; updateLogic steps them.
	 */
	private int alpha = 255;
	private int alphaStep = -20;
	int moveCount = 0;

	private int state = STATE_PLAYING;
	private int level;
	private int selection = 9;
	private boolean ready;

	DialogScreen dialog;

	private static final int RESULT_SELECTED	= 1;

	private static final int HEADER_HEIGHT = 20;

	/**
	 * roll is the die value that computeTarget, tryPlace and chooseMove read. A roll of 0 draws no
	 * die indicator.
	 */
	byte roll = 0;
	byte previousRoll = 1;
	/**
	 * Target cell per piece of the player being examined, as computeTarget records it. -1 means no
	 * target, and clearPending returns every entry to -1.
	 */
	int[] pendingSlots = new int[NUM_PIECES];
	/**
	 * tryPlace returns RESULT_SELECTED only when roll equals threshold.
	 */
	private int threshold;
	/**
	 * Indexed [player][piece]. Each square's stack in cells names the same pair as savedCells
	 * (player) and savedMarks (piece).
	 */
	PieceAnimator[][] tiles = new PieceAnimator[NUM_PIECES][NUM_PIECES];
	/**
	 * For track and home cells, low is the grid column and high is the grid row; layoutPositions
	 * fills them.
	 */
	private Range[] positions = new Range[MAX_POSITIONS];
	/**
	 * Indexed [column][row]. Each square has three stack slots, with -1/NO_CELL marking an empty
	 * slot.
	 */
	SavedState[][] cells = new SavedState[MAX_CELLS][MAX_CELLS];
	/**
	 * cursor.from is the selected player (9 when nothing is selected) and cursor.to is that
	 * player's piece.
	 */
	Move cursor = new Move(this);
	private static final int TILE_EXIT_SELF = 80;
	/**
	 * While kind isn't -1, updateLogic moves column by row between 0 and 190. chooseMove uses kind
	 * to carry the chosen piece index and puts it back to -1.
	 */
	private Marker swing = new Marker(this);
	private static final int QUEUE_SIZE = 4;

	private int slotIndex = 0;
	/**
	 * Finishing order of players. Place 0 is the first finisher, and 9 marks an empty place.
	 */
	private int[] queue = new int[QUEUE_SIZE];
	/**
	 * A value of 0 leaves a player out of isNearlyFull and rollForStart. reset gives 1 to slot 0
	 * and 2 to the rest, and these values also become the TurnController modes.
	 */
	private int[] slotActive = new int[QUEUE_SIZE];

	/**
	 * Loads sprite banks 3 and 4, sets up the move searcher for 61-entry patterns and then starts
	 * a fresh game through init and reset.
	 */
	public GameBoard() {
		spritesA = MiniBoardGame.loadSpriteBank(3);
		spritesB = MiniBoardGame.loadSpriteBank(4);
		searcher = new MoveGenerator();
		searcher.init(61, 1, false);
		init();
		reset();
		// A TextScreen parent is attached only the first time this game is opened, as recorded in
		// finished[3].
		if (!MiniBoardGame.game.finished[3]) {
			parent = new TextScreen();
			MiniBoardGame.game.finished[3] = true;
		}
	}

	/**
	 * Starts a new game: it counts a play, clears the die, selection, swing, pulse and finishing
	 * queue, rebuilds pieces, layout and stacks, and replaces the command list with four fresh
	 * TurnControllers.
	 */
	final void reset() {
		MiniBoardGame.game.gamesPlayed[3]++;
		animating = false;
		roll = 0;
		previousRoll = 1;
		currentSlot = 9;
		cursor.from = 9;
		cursor.to = 0;
		swing.column = 0;
		swing.row = 0;
		swing.kind = -1;
		alpha = 255;
		alphaStep = -20;
		for (int i = 0; i < NUM_PIECES; i++) {
			pendingSlots[i] = -1;
		}
		moveCount = 0;
		level = 0;
		selection = 9;
		slotIndex = 0;
		while (slotIndex < NUM_PIECES) {
			queue[slotIndex] = 9;
			slotIndex++;
		}
		ready = true;
		// Pieces must exist before buildCells, because buildCells files each piece by its
		// destination square.
		for (byte row = 0; row < NUM_PIECES; row++) {
			initRow(row);
			layoutPositions();
		}
		buildCells();
		MenuItem[] items = new MenuItem[NUM_PIECES];
		// Item i gets colour i, mode slotActive[i] and one of two labels. getStatus, isRoundWon,
		// rollForStart and buildRankingText later read the controllers by player index, so
		// commands must stay in player order.
		for (int i = 0; i < NUM_PIECES; i++) {
			slotActive[i] = i == 0 ? 1 : 2;
			items[i] = new MenuItem();
			items[i].id = slotActive[i];
			items[i].label = MiniBoardGame.getString(i == 0 ? 2276 : 2277);
		}
		items[0].kind = 0;
		items[1].kind = 1;
		items[2].kind = 2;
		items[3].kind = 3;
		MenuItem[] menuSource = items;
		int count = QUEUE_SIZE;
		GameBoard board = this;
		commands.removeAllElements();
		for (int i = 0; i < count; i++) {
			TurnController slot;
			(slot = new TurnController(board)).setColour(menuSource[i].kind);
			slot.setMode(menuSource[i].id);
			slot.setLabel(menuSource[i].label);
			board.commands.addElement(slot);
		}
		board.currentItem = (TurnController) board.commands.firstElement();
		board.currentItem.setSelected(true);
		threshold = 6;
		GameBoard board2 = this;
		state = STATE_PLAYING;
		// The board is built a second time once the controllers exist, again in the order pieces,
		// then layout, then stacks.
		for (byte row = 0; row < NUM_PIECES; row++) {
			board2.initRow(row);
			board2.layoutPositions();
		}
		board2.buildCells();
		SpriteBank.get(20).reset();
	}

	/**
	 * Adds the session time, rechecks achievements and releases both sprite banks. The banks are
	 * nulled afterwards, so close must run at most once per board.
	 */
	final void close() {
		MiniBoardGame.game.timePlayed[3] += secondsPlayed;
		MiniBoardGame.game.checkAchievements();
		super.close();
		spritesA.release();
		spritesA = null;
		spritesB.release();
		spritesB = null;
	}

	/**
	 * Creates the four pieces of player row and has each configure itself with its player and
	 * piece index.
	 */
	private MoveResult initRow(byte row) {
		for (byte col = 0; col < NUM_PIECES; col++) {
			tiles[row][col] = new PieceAnimator(this);
			tiles[row][col].configure(row, col);
		}
		return MoveResult.OK;
	}

	/**
	 * Gives the column change, -1, 0 or 1, from cell to the next cell on a path. With dir 9 only
	 * the shared ring counts. A dir of 0..3 overrides the value at that player's turn-off cell and
	 * along its home column. For example, cell 3 gives +1 and, with directionStepY's +1, makes a
	 * diagonal corner. For dir 2, cell 10 gives -1 instead of 0, turning left into home cell 57.
	 */
	private static int directionStepX(int dir, int cell) {
		int step = 0;
		switch (cell) {
		case 3:
		case 42:
			step = 1;
			break;
		case 16:
		case 29:
			step = -1;
			break;
		default:
			if ((cell > 3 && cell < 9) || (cell >= 37 && cell < 42) || (cell >= 48 && cell < 50) || (cell >= 67 && cell < 71))
				step = 1;
			else if ((cell >= 11 && cell < 16) || (cell >= 22 && cell < 24) || (cell > 29 && cell < 35)
					|| (cell >= 57 && cell < 61)) step = -1;
			break;
		}
		if (dir != 9)
		switch (dir) {
		case 0:
			if (cell == 36) {
				step = 1;
				break;
			} else if (cell >= 67 && cell < 71) step = 1;
			break;
		case 1:
			if (cell == 49) {
				step = 0;
				break;
			} else if (cell >= 52 && cell < 56) step = 0;
			break;
		case 2:
			if (cell == 10) {
				step = -1;
				break;
			} else if (cell >= 57 && cell < 61) step = -1;
			break;
		case 3:
			if (cell == 23) {
				step = 0;
				break;
			} else if (cell >= 62 && cell < 66) step = 0;
			break;
		default:
			break;
		}
		return step;
	}

	/**
	 * Row counterpart of directionStepX. On the ring, cells 0..2 each step one row down, so column
	 * 8 holds cell 0 at row 2 through cell 3 at row 5.
	 */
	private static int directionStepY(int dir, int cell) {
		int step = 0;
		switch (cell) {
		case 3:
		case 16:
			step = 1;
			break;
		case 29:
		case 42:
			step = -1;
			break;
		default:
			if ((cell >= 50 && cell < 52) || (cell >= 0 && cell < 3) || (cell >= 9 && cell < 11) || (cell > 16 && cell < 22)
					|| (cell >= 52 && cell < 56)) step = 1;
			else if ((cell >= 24 && cell < 29) || (cell >= 0 && cell < 3) || (cell >= 35 && cell < 37) || (cell > 42 && cell < 48)
					|| (cell >= 62 && cell < 66)) step = -1;
			break;
		}
		if (dir != 9)
		switch (dir) {
		case 0:
			if (cell == 36) {
				step = 0;
				break;
			} else if (cell >= 67 && cell < 71) step = 0;
			break;
		case 1:
			if (cell == 49) {
				step = 1;
				break;
			} else if (cell >= 52 && cell < 56) step = 1;
			break;
		case 2:
			if (cell == 10) {
				step = 0;
				break;
			} else if (cell >= 57 && cell < 61) step = 0;
			break;
		case 3:
			if (cell == 23) {
				step = -1;
				break;
			} else if (cell >= 62 && cell < 66) step = -1;
			break;
		default:
			break;
		}
		return step;
	}

	/**
	 * Track cells advance by one, and each player turns off at its own cell and leaves its last
	 * home cell for its finish cell: dir 0 goes 36→67 and 71→106, dir 1 goes 49→52 and 56→100, dir
	 * 2 goes 10→57 and 61→102, and dir 3 goes 23→62 and 66→104. Any cell of 80 or more gives that
	 * player's entry cell (38, 51, 12 or 25). Cells 72..79 give -1, as does a dir outside 0..3 for
	 * a cell of 80 or more.
	 */
	static int nextPosition(int dir, int cell) {
		int next = -1;
		if (cell <= 71) {
			// 52 wraps to 0 to close the ring. A cell that isn't a turn-off for dir just takes the
			// plain successor.
			if ((next = cell + 1) == 52) next = 0;
			switch (dir) {
			case 0:
				if (cell == 36) {
					next = 67;
					break;
				} else if (cell == 71) next = 106;
				break;
			case 1:
				if (cell == 49) {
					next = 52;
					break;
				} else if (cell == 56) next = 100;
				break;
			case 2:
				if (cell == 10) {
					next = 57;
					break;
				} else if (cell == 61) next = 102;
				break;
			case 3:
				if (cell == 23) {
					next = 62;
					break;
				} else if (cell == 66) next = 104;
				break;
			default:
				break;
			}
		} else if (cell >= 80) {
			switch (dir) {
			case 0:
				next = 38;
				break;
			case 1:
				next = 51;
				break;
			case 2:
				next = 12;
				break;
			case 3:
				next = 25;
				break;
			default:
				break;
			}
		} else if (cell >= 100) {
			next = cell;
		}
		return next;
	}

	private MoveResult layoutPositions() {
		MoveResult result = MoveResult.OK;
		// Cell 0 sits at column 8, row 2. Cells 1..3 follow down column 8 to row 5, and cell 3's
		// diagonal step puts cell 4 at (9, 6).
		int x = 8;
		int y = 2;
		for (int i = 0; i < positions.length; i++) {
			positions[i] = new Range(this);
		}
		for (int i = 0; i < 52; i++) {
			positions[i].low = x;
			positions[i].high = y;
			y += directionStepY(9, i);
			x += directionStepX(9, i);
		}
		// walk each player's home column from its entry cell
		int cellA = 49;
		int lowA = positions[49].low;
		int highA = positions[49].high;
		int cellB = 10;
		int lowB = positions[10].low;
		int highB = positions[10].high;
		int cellC = 23;
		int lowC = positions[23].low;
		int highC = positions[23].high;
		int cellD = 36;
		int lowD = positions[36].low;
		int highD = positions[36].high;
		// The ring walk must come first, because each home column starts one step past its
		// player's turn-off cell. Five steps fill 52..56, 57..61, 62..66 and 67..71.
		for (int step = 0; step < 5; step++) {
			lowA += directionStepX(1, cellA);
			highA += directionStepY(1, cellA);
			cellA = nextPosition(1, cellA);
			positions[cellA].low = lowA;
			positions[cellA].high = highA;
			lowC += directionStepX(3, cellC);
			highC += directionStepY(3, cellC);
			cellC = nextPosition(3, cellC);
			positions[cellC].low = lowC;
			positions[cellC].high = highC;
			lowD += directionStepX(0, cellD);
			highD += directionStepY(0, cellD);
			cellD = nextPosition(0, cellD);
			positions[cellD].low = lowD;
			positions[cellD].high = highD;
			lowB += directionStepX(2, cellB);
			highB += directionStepY(2, cellB);
			cellB = nextPosition(2, cellB);
			positions[cellB].low = lowB;
			positions[cellB].high = highB;
		}
		return result;
	}

	/**
	 * Advances one frame unless a dialog is open. In play it moves pieces and the swing marker,
	 * and in STATE_MOVE_EFFECT it pulses alpha.
	 */
	public final void updateLogic() {
		if (dialog != null) return;
		if (state != STATE_MOVE_EFFECT) {
			// When the selected piece's advance returns 0, placeTile books it onto its destination
			// square in cells.
			if (cursor.from != 9 && cursor.from < 9) {
				if (cursor.to < NUM_PIECES) if (tiles[cursor.from][cursor.to].advance() == 0)
					placeTile(cursor.from, cursor.to, tiles[cursor.from][cursor.to].getDestSquare(), true);
			}
			for (int i = 0; i < NUM_PIECES; i++) {
				for (int j = 0; j < NUM_PIECES; j++) {
					if (tiles[i][j].isAnimating()) tiles[i][j].advance();
				}
			}
			GameBoard board2 = this;
			SpriteBank.get(59).reset();
			SpriteBank.get(59).step();
			// column climbs by row. Reaching 190 turns it back at -50 per update, and dropping
			// below 50 snaps it to 0 and starts climbing again.
			if (board2.swing.kind != -1) {
				board2.swing.column += board2.swing.row;
				if (board2.swing.column >= 190) {
					board2.swing.column = 190;
					board2.swing.row = -50;
					return;
				}
				if (board2.swing.column < 50) {
					board2.swing.column = 0;
					board2.swing.row = 50;
				}
			}
		} else {
			// After reset, alpha goes from 255 to 235, is clamped to 190 and falls by 20 to 10,
			// which snaps it to 0. It then rises 20, 40, … to 200, which clamps to 190 again, so
			// the pulse repeats between 0 and 190.
			alpha += alphaStep;
			if (alpha >= 190) {
				alpha = 190;
				alphaStep = -20;
				return;
			}
			if (alpha < 20) {
				alpha = 0;
				alphaStep = 20;
			}
		}
	}

	/**
	 * Draws nothing when roll is 0. Up to 6 the sprite is 73 + roll - 1, so 3 gives 75;
	 * above 6, previousRoll picks the sprite.
	 */
	private void drawRollIndicator() {
		if (roll != 0) {
			int indicator;
			if (roll > 6) {
				indicator = 73 + (previousRoll - 1);
			} else {
				indicator = 73 + (roll - 1);
			}
			graphics.drawSprite(79,
					111,
					140,
					0,
					180);
			graphics.drawSprite(72,
					111,
					140,
					0,
					255);
			graphics.drawSprite(indicator,
					111,
					140,
					0,
					255);
		}
	}

	/**
	 * Recreates all 225 squares empty. It then files each piece by its destination square into
	 * slot 0, or into slot 1 when slot 0 is taken, using cellColumn/cellRow.
	 */
	private void buildCells() {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells.length; j++) {
				cells[j][i] = new SavedState(this);
			}
		}
		GameBoard board = this;

		for (int r = 0; r < MAX_CELLS; r++) {
			for (int c = 0; c < MAX_CELLS; c++) {
				for (int k = 0; k < NUM_MARKERS; k++) {
					// -1 marks no piece and NO_CELL marks no player. Both are cleared together
					// because readers test one array or the other.
					board.cells[r][c].savedMarks[k] = -1;
					board.cells[r][c].savedCells[k] = NO_CELL;
					board.cells[r][c].changed = false;
				}
			}
		}
		for (byte row = 0; row < NUM_PIECES; row++) {
			for (byte col = 0; col < NUM_PIECES; col++) {
				if (tiles[row][col] != null) {
					int cx = cellColumn(tiles[row][col].getDestSquare());
					int cy = cellRow(tiles[row][col].getDestSquare());
					int slot;
					if (cells[cx][cy].savedMarks[0] == -1) {
						slot = 0;
					} else {
						slot = 1;
					}
					cells[cx][cy].savedMarks[slot] = col;
					cells[cx][cy].savedCells[slot] = row;
				}
			}
		}
	}

	/**
	 * Returns true only when no piece of any player is animating.
	 */
	final boolean isEmpty() {
		for (int r = 0; r < NUM_PIECES; r++) {
			for (int c = 0; c < NUM_PIECES; c++) {
				if (tiles[r][c].isAnimating()) return false;
			}
		}
		return true;
	}

	/**
	 * Fills the play area above the bottom bar with the theme colour and draws nine fixed board
	 * sprites over it.
	 */
	public final void prepareDraw() {
		graphics.fillRect(MiniBoardGame.getThemeColor(),
				0,
				0,
				MiniBoardGame.screenWidth,
				MiniBoardGame.screenHeight - MiniBoardGame.barHeight,
				256);
		graphics.drawSprite(51, 15, 132, 0, 255);
		graphics.drawSprite(52, 99, 48, 0, 255);
		graphics.drawSprite(50, 85, 118, 0, 255);
		graphics.drawSprite(53, 155, 132, 0, 255);
		graphics.drawSprite(54, 99, 188, 0, 255);
		graphics.drawSprite(55, 36, 65, 0, 255);
		graphics.drawSprite(56, 161, 65, 0, 255);
		graphics.drawSprite(57, 161, 191, 0, 255);
		graphics.drawSprite(58, 36, 191, 0, 255);
	}

	/**
	 * In play, draws the current player's banner with its label and sprite 59..62, the die and
	 * every stacked piece. In STATE_MOVE_EFFECT, draws the first finisher's colour sprite over its
	 * four pieces at the pulsing alpha, and nothing if queue[0] is outside 0..3. Any dialog
	 * spinner is drawn last so it sits on top.
	 */
	public final void drawArena() {
		if (state != STATE_MOVE_EFFECT) {
			GameBoard board2 = this;
			int sprite = 0;
			if (board2.currentSlot != NO_CELL) {
				switch (board2.currentSlot) {
				default:
					break;
				case 0:
					sprite = 59;
					break;
				case 1:
					sprite = 60;
					break;
				case 2:
					sprite = 61;
					break;
				case 3:
					sprite = 62;
					break;
				}
				board2.graphics.drawSprite(20,
						25,
						20,
						0,
						255);
				board2.graphics.drawText(board2.currentItem.label,
						board2.font,
						60,
						22,
						0,
						0,
						256);
				board2.graphics.drawSprite(sprite,
						161,
						25,
						0,
						255);
			}
			drawRollIndicator();
			GameBoard board3 = this;

			// draw the top stack level first, then the lower ones
			for (int r = 0; r < MAX_CELLS; r++) {
				for (int c = 0; c < MAX_CELLS; c++) {
					if (board3.cells[r][c].savedMarks[2] != -1) {
						byte tileRow = board3.cells[r][c].savedMarks[2];
						byte tileCol = board3.cells[r][c].savedCells[2];
						board3.tiles[tileCol][tileRow].draw();
					}
					// Slot 1 is drawn after slot 0, so a second piece on a square paints over the
					// first.
					if (board3.cells[r][c].savedMarks[0] != -1) {
						byte tileRow = board3.cells[r][c].savedMarks[0];
						byte tileCol = board3.cells[r][c].savedCells[0];
						board3.tiles[tileCol][tileRow].draw();
					}
					if (board3.cells[r][c].savedMarks[1] != -1) {
						byte tileRow = board3.cells[r][c].savedMarks[1];
						byte tileCol = board3.cells[r][c].savedCells[1];
						board3.tiles[tileCol][tileRow].draw();
					}
				}
			}
		} else {
			drawRollIndicator();
			GameBoard board2 = this;
			int slot = board2.queue[0];
			int sprite = 59;
			switch (slot) {
			case 0:
				break;
			case 1:
				sprite = 60;
				break;
			case 2:
				sprite = 61;
				break;
			case 3:
				sprite = 62;
				break;
			default:
				break;
			}
			if (slot >= 0 && slot <= 3)
				for (int c = 0; c < NUM_PIECES; c++) {
					int px = board2.tiles[slot][c].getPixelX();
					int py = board2.tiles[slot][c].getPixelY();
					board2.graphics.drawSprite(sprite,
							px,
							py,
							0,
							board2.alpha);
				}
		}
		if (dialog != null) {
			DialogScreen dlg;
			if ((dlg = dialog).spinner != null) dlg.spinner.draw();
		}
	}

	/**
	 * Returns true only when state is 7.
	 */
	public final boolean canSwitchItem() {
		boolean result = true;
		GameBoard board = this;
		if (board.state != 7) {
			result = false;
		}
		return result;
	}

	/**
	 * Pixel column is 16 + 14 × grid column, so cell 0 at column 8 gives 128. Cells from 72 up
	 * give 0.
	 */
	final int getX(int cell) {
		int x = 0;
		if (cell < 72) {
			x = 16 + positions[cell].low * 14;
		}
		return x;
	}

	/**
	 * Fixed lookup: dir 0 gives 100 and dir 2 gives 132, while dirs 1 and 3 map cell 0..3 to 107,
	 * 112, 116 or 121. Any other input gives 0.
	 */
	static int getSpriteA(int dir, int cell) {
		int sprite = 0;
		switch (dir) {
		case 0:
			sprite = 100;
			break;
		case 1:
			switch (cell) {
			case 0:
				sprite = 107;
				break;
			case 1:
				sprite = 112;
				break;
			case 2:
				sprite = 116;
				break;
			case 3:
				sprite = 121;
				break;
			default:
				break;
			}
			break;
		case 2:
			sprite = 132;
			break;
		case 3:
			switch (cell) {
			case 0:
				sprite = 107;
				break;
			case 1:
				sprite = 112;
				break;
			case 2:
				sprite = 116;
				break;
			case 3:
				sprite = 121;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return sprite;
	}

	/**
	 * Fixed lookup: dir 1 gives 136 and dir 3 gives 167, while dirs 0 and 2 map cell 0..3 to 142,
	 * 148, 154 or 160. Any other input gives 0.
	 */
	static int getSpriteB(int dir, int cell) {
		int sprite = 0;
		switch (dir) {
		case 0:
			switch (cell) {
			case 0:
				sprite = 142;
				break;
			case 1:
				sprite = 148;
				break;
			case 2:
				sprite = 154;
				break;
			case 3:
				sprite = 160;
				break;
			default:
				break;
			}
			break;
		case 1:
			sprite = 136;
			break;
		case 2:
			switch (cell) {
			case 0:
				sprite = 142;
				break;
			case 1:
				sprite = 148;
				break;
			case 2:
				sprite = 154;
				break;
			case 3:
				sprite = 160;
				break;
			default:
				break;
			}
			break;
		case 3:
			sprite = 167;
			break;
		default:
			break;
		}
		return sprite;
	}

	/**
	 * Grid column of any cell: track and home cells come from positions, 80..88 are in column 14,
	 * 90..98 in column 0, and finish cells in 6..8. For example, 104 is column 7, and getRow puts
	 * it in row 8. The default of 8 covers 102, 103, 105 and any unlisted cell.
	 */
	final int getColumn(int cell) {
		int column;
		if (cell >= 0 && cell < 72) {
			column = positions[cell].low;
		} else if (cell >= TILE_EXIT_SELF && cell < 89) {
			column = 14;
		} else if (cell >= 90 && cell < 99) {
			column = 0;
		} else {
			switch (cell) {
			case 101:
				column = 7;
				break;
			case 100:
			case TILE_EXIT_6:
			case TILE_FLIP:
				column = 6;
				break;
			case TILE_EXIT_4:
				column = 7;
				break;
			default:
				column = 8;
				break;
			}
		}
		return column;
	}

	/**
	 * Grid row of any cell. Bases count down from their first cell, so 82 is row 2 and 87 is row 9
	 * + (87 − 85) = 11. Finish cells fall in rows 6..8.
	 */
	final int getRow(int cell) {
		int row;
		if (cell >= 0 && cell < 72) {
			row = positions[cell].high;
		} else if (cell < 84) {
			row = 0 + (cell - ROW_WALL_W);
		} else if (cell < 89) {
			row = 9 + (cell - 85);
		} else if (cell < 94) {
			row = 9 + (cell - 90);
		} else if (cell < 99) {
			row = 0 + (cell - 95);
		} else {
			switch (cell) {
			case 100:
			case 101:
			case 102:
				row = 6;
				break;
			case 103:
			case TILE_EXIT_6:
				row = 7;
				break;
			default:
				row = 8;
				break;
			}
		}
		return row;
	}

	/**
	 * Pixel row is 48 + 14 × grid row, so cell 0 at row 2 gives 76. Cells from 72 up give 0.
	 */
	final int getY(int cell) {
		int y = 0;
		if (cell < 72) {
			y = 48 + positions[cell].high * 14;
		}
		return y;
	}

	/**
	 * Agrees with getColumn for track, home, base and finish cells, but an unlisted cell gives 0
	 * rather than 8. buildCells, clearPending and computeTarget use this form.
	 */
	private int cellColumn(int cell) {
		int column = 0;
		if (cell >= 0 && cell < 72) {
			column = positions[cell].low;
		} else if (cell >= ROW_WALL_W && cell < 100) {
			if (cell >= ROW_WALL_N && cell < 100 || cell >= 90 && cell < 95) {
				column = 0;
			} else if (cell >= ROW_WALL_W && cell < 85 || cell >= 85 && cell < 90) {
				column = 14;
			}
		} else {
			switch (cell) {
			case 100:
			case TILE_EXIT_6:
			case TILE_FLIP:
				column = 6;
				break;
			case 101:
			case TILE_EXIT_4:
				column = 7;
				break;
			case 102:
			case TILE_HOLE_9:
			case TILE_EXIT_5:
				column = 8;
				break;
			}
		}
		return column;
	}

	/**
	 * Agrees with getRow for track, home, base and finish cells, and gives 0 for cells it doesn't
	 * list.
	 */
	private int cellRow(int cell) {
		int row = 0;
		if (cell >= 0 && cell < 72) {
			row = positions[cell].high;
		} else if (cell >= ROW_WALL_W && cell < 100) {
			if (cell >= ROW_WALL_N && cell < 100) {
				row = cell - ROW_WALL_N;
			} else if (cell >= ROW_WALL_W && cell < 85) {
				row = cell - ROW_WALL_W;
			} else if (cell >= 85 && cell < 90) {
				row = 9 + (cell - 85);
			} else if (cell >= 90 && cell < 95) {
				row = 9 + (cell - 90);
			}
		} else {
			switch (cell) {
			case 100:
			case 101:
			case 102:
				row = 6;
				break;
			case 103:
			case TILE_EXIT_6:
				row = 7;
				break;
			case TILE_EXIT_4:
			case TILE_EXIT_5:
			case TILE_FLIP:
				row = 8;
				break;
			}
		}
		return row;
	}

	/**
	 * Unhighlights the selected piece and empties cursor. It returns CHANGED whenever cursor.from
	 * wasn't 9, and UNCHANGED when nothing was selected.
	 */
	final MoveResult releaseSelection() {
		MoveResult result = MoveResult.UNCHANGED;
		if (cursor.from != 9) {
			if (cursor.from < 9) {
				if (cursor.to < NUM_PIECES) {
					tiles[cursor.from][cursor.to].setHighlighted(false);
					cursor.from = 9;
					cursor.to = -1;
				}
			}
			result = MoveResult.CHANGED;
		}
		return result;
	}

	/**
	 * Releasing first leaves at most one piece highlighted. A row of 9 just clears the selection.
	 */
	private MoveResult selectTile(byte row, byte col) {
		MoveResult result = MoveResult.UNCHANGED;
		releaseSelection();
		if (row != 9) {
			cursor.from = row;
			cursor.to = col;
			if (row < 9) if (col < NUM_PIECES) tiles[row][col].setHighlighted(true);
			result = MoveResult.CHANGED;
		}
		return result;
	}

	/**
	 * For a selection in range, plays sound 4000, passes dir to the piece's setHomeSquare and
	 * drops all pending targets.
	 */
	final void rotateSelected(int dir) {
		if (cursor.from >= 0 && cursor.from <= 3) {
			if (cursor.to >= 0 && cursor.to < NUM_PIECES) {
				MiniBoardGame.playSound(4000);
				tiles[cursor.from][cursor.to].setHomeSquare(dir);
				clearPending();
			}
		}
	}

	/**
	 * A dir of 100 or more marks a move onto a finish cell, and cell is used here as a player
	 * index. When all of that player's pieces are home, the player joins queue, the finishing
	 * order. Otherwise the result is 1 only when roll equals threshold, which is 6 after
	 * reset.
	 */
	final int tryPlace(int cell, int dir) {
		int result = 0;
		int freePlace = 0;
		if (dir >= 100) {
			MiniBoardGame.playSound(4004);
			// Queueing happens only when every piece of this player is on a finish cell; otherwise
			// the roll check below decides the result.
			if (allBlocked(cell)) {
				if (queue[0] == 9) {
					queue[0] = cell;
					MiniBoardGame.game.popup = new Dialog(16);
					dirty = true;
				} else {
					// Scans places 3 down to 1 and keeps the last empty one seen, which is the
					// lowest empty place after 0. For example, queue {2, 9, 9, 9} gives freePlace
					// 1.
					for (int i = 3; i > 0; i--) {
						int check = i;
						GameBoard board2 = this;
						if (board2.queue[check] == 9) {
							freePlace = i;
						}
					}
					int at = freePlace;
					int value = cell;
					GameBoard board2 = this;
					board2.queue[at] = value;
				}
				// Once at most one active player is unfinished, the players missing from the first
				// three places with a nonzero mode go right after the newest finisher, and the
				// round ends. For example, player 1 finishing into place 2 of {0, 2, 9, 9} leaves
				// player 3, which goes into queue[3].
				if (isNearlyFull()) {
					for (int i = 0; i < NUM_PIECES; i++) {
						int s0 = 0;
						GameBoard board2 = this;
						if (board2.queue[s0] != i) {
							int s1 = 1;
							GameBoard board3 = this;
							if (board3.queue[s1] != i) {
								int s2 = 2;
								GameBoard board4 = this;
								if (board4.queue[s2] != i) {
									if (getStatus(i) != 0) {
										int at = freePlace + 1;
										int value = i;
										GameBoard board5 = this;
										board5.queue[at] = value;
									}
								}
							}
						}
					}
					endRound();
				}
				result = 0;
			} else {
				byte currentRoll = roll;
				GameBoard board = this;
				if (currentRoll == board.threshold) {
					result = RESULT_SELECTED;
					MiniBoardGame.playSound(4001);
				}
			}
		} else {
			byte currentRoll = roll;
			GameBoard board = this;
			if (currentRoll == board.threshold) {
				result = RESULT_SELECTED;
				MiniBoardGame.playSound(4001);
			}
		}
		return result;
	}

	/**
	 * Sound 4004 plays only when the first finisher's mode is 1. The method then marks the board
	 * dirty, restarts the inherited animation timer and enters STATE_MOVE_EFFECT.
	 */
	final void endRound() {
		GameBoard board = this;
		// The first finisher's win was counted when dialog 16 closed (updateAchievements).
		if (board.getStatus(board.queue[0]) == 1) {
			MiniBoardGame.playSound(4004);
		}
		board.dirty = true;
		animating = true;
		animTimer = 0;
		setState(STATE_MOVE_EFFECT);
	}

	/**
	 * Returns true when at most one active player still has a piece off the finish cells. With all
	 * four active, as after reset, three must have finished. With none active, 0 ≥ −1 makes it
	 * true at once.
	 */
	final boolean isNearlyFull() {
		int count = 0;
		int total = 0;
		for (int i = 0; i < QUEUE_SIZE; i++) {
			if (slotActive[i] != 0) {
				total++;
				if (allBlocked(i)) count++;
			}
		}
		if (count >= total - 1) return true;
		return false;
	}

	/**
	 * Moves piece col of player row to cell. removeTile takes it out of its old stack,
	 * setDestination records the new cell and placeOn files it, which may send an opponent back.
	 * Sound 4003 plays when a changed destination lands in the base range 80..99, as it does for a
	 * captured piece.
	 */
	private boolean placeTile(byte row, byte col, int cell, boolean flag) {
		int oldValue = tiles[row][col].getDestSquare();
		removeTile(row, col);
		tiles[row][col].setDestination(cell);
		placeOn(row, col, cell);
		int newValue;
		if ((newValue = tiles[row][col].getDestSquare()) != oldValue) {
			if ((newValue >= 80 && newValue < 100)) MiniBoardGame.playSound(4003);
		}
		tiles[row][col].setDestSquare(newValue);
		return true;
	}

	/**
	 * Takes the piece out of its square's stack and reports whether it was found. Pieces on finish
	 * cells (100 and above) are never taken out, so they stay filed there. When slot 0 is vacated,
	 * a piece in slot 1 moves down to slot 0, and the piece left behind is told through
	 * pointAt(value, 0) that it now stands first.
	 */
	final boolean removeTile(int row, int col) {
		int value = tiles[row][col].getDestSquare();
		int cx = getColumn(value);
		int cy = getRow(value);
		boolean changed = false;
		if (value >= 100) {
			return false;
		} else if (cells[cx][cy].savedMarks[1] == col && cells[cx][cy].savedCells[1] == row) {
			cells[cx][cy].savedMarks[1] = -1;
			cells[cx][cy].savedCells[1] = NO_CELL;
			byte otherRow = cells[cx][cy].savedCells[0];
			byte otherCol = cells[cx][cy].savedMarks[0];
			tiles[otherRow][otherCol].pointAt(value, 0);
			changed = true;
		} else if (cells[cx][cy].savedMarks[0] == col && cells[cx][cy].savedCells[0] == row) {
			cells[cx][cy].savedMarks[0] = -1;
			cells[cx][cy].savedCells[0] = NO_CELL;
			byte otherRow = cells[cx][cy].savedCells[1];
			byte otherCol = cells[cx][cy].savedMarks[1];
			if (otherRow != 9) {
				cells[cx][cy].savedMarks[1] = -1;
				cells[cx][cy].savedCells[1] = NO_CELL;
				cells[cx][cy].savedMarks[0] = otherCol;
				cells[cx][cy].savedCells[0] = otherRow;
				tiles[otherRow][otherCol].pointAt(value, 0);
			}
			changed = true;
		}
		if (cells[cx][cy].savedMarks[2] == col && cells[cx][cy].savedCells[2] == row) {
			cells[cx][cy].savedMarks[1] = -1;
			cells[cx][cy].savedCells[1] = NO_CELL;
			changed = true;
		}
		return changed;
	}

	/**
	 * Files piece col of player row into the stack at cell. The recursive placeTile for a captured
	 * piece can't capture again, because base cells are above 51. For example, player 2's captured
	 * piece 3 goes to 85 + 3 = 88.
	 */
	final boolean placeOn(byte row, byte col, int cell) {
		int cx = getColumn(cell);
		int cy = getRow(cell);
		byte occupant;
		// an opponent's piece on a shared track cell is sent back to its wall row
		if (cell < 52
				&& (occupant = cells[cx][cy].savedCells[0]) != row
				&& occupant != 9) {
			byte occMarkCol = cells[cx][cy].savedMarks[0];
			byte occRow = occupant;
			GameBoard board = this;
			int occCell = occMarkCol;
			switch (occRow) {
			default:
				break;
			case 0:
				occCell += 95;
				break;
			case 1:
				occCell += 80;
				break;
			case 2:
				occCell += 85;
				break;
			case 3:
				occCell += 90;
				break;
			}
			board.placeTile(occRow,
					occMarkCol,
					occCell,
					true);
		}
		// In the centre 3x3 the slot follows the piece number. computeTarget sends pieces 0 and 1
		// to one finish cell and pieces 2 and 3 to the next, so 0 and 2 take slot 0 while 1 and 3
		// take slot 1, and a pair never overwrites itself.
		if (cx >= 6 && cx <= 8 && cy >= 6 && cy <= 8) {
			int slot;
			if (col == 0 || col == 2) {
				slot = 0;
			} else {
				slot = 1;
			}
			cells[cx][cy].savedMarks[slot] = col;
			cells[cx][cy].savedCells[slot] = row;
		} else if (cells[cx][cy].savedMarks[0] == -1) {
			cells[cx][cy].savedMarks[0] = col;
			cells[cx][cy].savedCells[0] = row;
			if (cursor.from >= 0 && cursor.from <= 3) {
				if (cursor.to >= 0) {
					if (cursor.to < NUM_PIECES) {
						MiniBoardGame.playSound(4000);
						tiles[row][col].setDestination(cell);
					}
				}
			}
		} else {
			// A second piece on the square: both pieces get their place in the pair, 0 for the one
			// already there and 1 for the newcomer.
			cells[cx][cy].savedMarks[1] = col;
			cells[cx][cy].savedCells[1] = row;
			if (row < 9) {
				if (col < NUM_PIECES) {
					tiles[row][cells[cx][cy].savedMarks[0]].pointAt(cell, 0);
					tiles[row][col].pointAt(cell, 1);
				}
			}
		}
		return true;
	}

	/**
	 * Undoes computeTarget: each recorded target's square loses its changed flag, pendingSlots
	 * goes back to all -1 and the board is marked dirty. Sprite bank 68 is stepped on every call.
	 */
	final void clearPending() {
		SpriteBank.get(68).step();
		for (int i = 0; i < 4; i++) {
			if (pendingSlots[i] != -1) {
				int cx = cellColumn(pendingSlots[i]);
				int cy = cellRow(pendingSlots[i]);
				cells[cx][cy].changed = false;
				dirty = true;
				pendingSlots[i] = -1;
			}
		}
	}

	/**
	 * Returns 1 if the selected piece has a target, otherwise 0. The call leaves that target in
	 * pendingSlots and its square flagged.
	 */
	final int countSelected() {
		int count = 0;
		if (cursor.from != 9) {
			if (computeTarget(cursor.from, cursor.to)) count++;
		}
		return count;
	}

	/**
	 * Works out where piece col of player row would land with the current roll. The
	 * result goes into pendingSlots[col], which holds -1 when there is no legal move, and the
	 * target cell is flagged. Returns true when a target exists.
	 */
	final boolean computeTarget(int row, int col) {
		boolean found = false;
		int[] pending = this.pendingSlots;
		int piece = col;
		int player = row;
		GameBoard board = this;
		int target = -1;
		int value = board.tiles[player][piece].getDestSquare();
		int startA = -1;
		int startB = -1;
		int endA = -1;
		int endB = -1;
		int blockStart = -1;
		// For each player, startA is the track cell entered from the base, startB is the last
		// track cell before the home column, endA..endB is the home column and blockStart is the
		// base cell of piece 0.
		switch (player) {
		default:
			break;
		case 0:
			startA = 38;
			startB = 36;
			endA = 67;
			endB = 71;
			blockStart = 95;
			break;
		case 1:
			startA = 51;
			startB = 49;
			endA = 52;
			endB = 56;
			blockStart = 80;
			break;
		case 2:
			startA = 12;
			startB = 10;
			endA = 57;
			endB = 61;
			blockStart = 85;
			break;
		case 3:
			startA = 25;
			startB = 23;
			endA = 62;
			endB = 66;
			blockStart = 90;
			break;
		}
		// A piece on its base cell moves only on a roll of 6 or 10, going to startA. On a roll of
		// 0 it also goes to startA, but only when the player has no piece on cells 0..71.
		if (value == blockStart + piece) {
			if (board.roll == 6 || board.roll == 10) {
				target = startA;
			} else if (board.roll == 0) {
				if (board.hasPlacedOn(player)) {
					target = startA;
				}
			}
		} else {
			// A target past 51 wraps back by 52 only for a piece between its entry and its home
			// column. For example, player 0 on 50 with a roll of 4 gives 54, which becomes 2.
			if ((target = value + board.roll) > 51) {
				if (value >= startA
						&& value < endA) {
					target -= 52;
				}
			}
			// Crossing the turn-off redirects the move into the home column. Player 0 on 34 with a
			// roll of 4 gives 38, and 38 − 37 + 67 = 68, the same as stepping 35, 36, 67, 68.
			if (target > startB) {
				if (value <= startB) {
					int wrap;
					target = (wrap = target - (startB + 1)) + endA;
				}
			}
			// Landing exactly one past the last home cell reaches the finish cell, and pieces 2
			// and 3 take the next cell number. Overshooting gives -1, as for player 0 on 70 with a
			// roll of 3 (73).
			if (target == endB + 1) {
				int lane = piece;
				int side = player;
				int special = 0;
				switch (side) {
				default:
					break;
				case 0:
					special = TILE_EXIT_6;
					break;
				case 1:
					special = TILE_HOLE_6;
					break;
				case 2:
					special = 102;
					break;
				case 3:
					special = TILE_EXIT_4;
					break;
				}
				if (lane > 1)
					special++;
				target = special;
			} else if (target > endB + 1) {
				target = -1;
			}
		}
		// a cell already held by the same player cannot be a target
		if (target >= 0 && target < 72) {
			int pos = target;
			GameBoard board2 = board;
			byte occupant;
			if (pos > 72) {
				occupant = 9;
			} else {
				int cx = 0;
				int cy = 0;
				if (pos < 72) {
					cy = board2.positions[pos].high;
					cx = board2.positions[pos].low;
				}
				occupant = board2.cells[cx][cy].savedCells[0];
			}
			if (occupant == player) {
				target = -1;
			}
		}
		// pendingSlots is indexed by piece. clearPending resets it and clears the flags again.
		pending[col] = target;
		if (pendingSlots[col] != -1) {
			if (pendingSlots[col] < 72) {
				int cx = cellColumn(pendingSlots[col]);
				int cy = cellRow(pendingSlots[col]);
				if (!cells[cx][cy].changed) {
					cells[cx][cy].changed = true;
				}
				found = true;
			} else {
				switch (pendingSlots[col]) {
				default:
					break;
				case 100:
				case 101:
					found = true;
					break;
				case 102:
				case 103:
					found = true;
					break;
				case TILE_EXIT_4:
				case TILE_EXIT_5:
					found = true;
					break;
				case TILE_EXIT_6:
				case TILE_FLIP:
					found = true;
					break;
				}
			}
		}
		dirty = true;
		return found;
	}

	/**
	 * Returns true when none of player dir's pieces is on cells 0..71, that is, all are on base or
	 * finish cells.
	 */
	final boolean hasPlacedOn(int dir) {
		for (int i = 0; i < NUM_PIECES; i++) {
			if (tiles[dir][i].getDestSquare() >= 0 && tiles[dir][i].getDestSquare() < 72)
				return false;
		}
		return true;
	}

	/**
	 * Returns true only when every piece of player dir is on a finish cell (100 or more).
	 */
	final boolean allBlocked(int dir) {
		for (int i = 0; i < NUM_PIECES; i++) {
			if (tiles[dir][i].getDestSquare() < 100) return false;
		}
		return true;
	}

	/**
	 * Returns the player index when slots 0 and 1 of the cell's square hold the same player,
	 * otherwise 9. Cells above 80 give 9 at once, and cells 72..80 read square (0, 0).
	 */
	final int getMatchColor(int cell) {
		if (cell > TILE_EXIT_SELF) return 9;
		int cx = 0;
		int cy = 0;
		if (cell < 72) {
			cx = positions[cell].low;
			cy = positions[cell].high;
		}
		if (cells[cx][cy].savedCells[0] == 9
				|| cells[cx][cy].savedCells[0] != cells[cx][cy].savedCells[1]) return 9;
		return cells[cx][cy].savedCells[0];
	}

	/**
	 * Picks and selects a piece of player dir for the current roll. Afterwards only that piece's
	 * target stays flagged, and swing is back to idle.
	 */
	final void chooseMove(byte dir) {
		clearPending();
		GameBoard board = this;
		ByteBlock from = new ByteBlock(61);
		ByteBlock to = new ByteBlock(61);
		// roll in the high nibble, current slot in the low nibble
		byte key = (byte) ((board.roll & 0xf) << 4 | board.currentSlot & 0xf);
		// For example, a roll of 5 with currentSlot 2 gives key 0x52. The snapshot and the key go
		// to the searcher, which fills to.
		board.fillPattern(board.currentSlot,
				from.data);
		if (board.searcher.findBestMove(0,
				from,
				to,
				key) == MoveResult.OK) {
			// The first index where the searched pattern differs from the snapshot is mapped back
			// through the same route to a cell, and the piece in slot 0 of that square is chosen.
			int pos = board.getPatternIndex(firstDifference(from.data,
					to.data));
			int cx = board.getColumn(pos);
			int cy = board.getRow(pos);
			board.swing.column = 0;
			board.swing.row = 50;
			board.swing.kind = board.cells[cx][cy].savedMarks[0];
		} else {
			board.swing.column = 0;
			board.swing.row = 50;
			board.swing.kind = (byte) Random.nextInt(4);
		}
		selectTile(dir, swing.kind);
		GameBoard board2 = this;
		swing.column = 0;
		board2.swing.kind = -1;
		countSelected();
	}

	/**
	 * Moves the selection among player dir's pieces in findSlot order. Switching to another player
	 * jumps to its first piece without checking targets. Otherwise the search steps forward or
	 * back from the current piece, wrapping between 0 and 3.
	 */
	final void moveSelection(byte dir, boolean forward) {
		byte[] candidates = new byte[NUM_PIECES];
		int selected = 0;
		byte found = -1;
		int foundTarget = 0;
		if (cursor.from != dir) {
			found = findSlot(dir, 0);
		} else {
			for (int i = 0; i < NUM_PIECES; i++) {
				candidates[i] = findSlot(dir, i);
				if (candidates[i] == cursor.to) selected = i;
			}
			int index = selected;
			// One round of the four pieces, back to the selected one; with no legal target the
			// selection stays.
			for (int tries = 0; foundTarget == 0 && tries < NUM_PIECES; tries++) {
				int next;
				if (forward) {
					if ((next = index + 1) >= NUM_PIECES) {
						next = 0;
					}
					index = next;
				} else {
					if ((next = index - 1) < 0) {
						next = 3;
					}
					index = next;
				}
				if (candidates[next] != -1) {
					byte candidateTo = candidates[next];
					byte candidateFrom = dir;
					GameBoard board = this;
					int ok = 0;
					// clearPending runs before each probe so the flags of the last probed piece are
					// cleared.
					board.clearPending();
					if (board.computeTarget(candidateFrom, candidateTo)) ok++;
					if (ok > 0) {
						found = candidates[next];
						foundTarget = 1;
					}
				}
			}
		}
		// The final clearPending and countSelected leave only the new selection's target flagged.
		if (found != -1) {
			clearPending();
			selectTile(dir, found);
			countSelected();
		}
	}

	/**
	 * Returns the piece number of player dir's index-th piece, or -1 if it has fewer pieces.
	 * Pieces still on base cells count first, by piece number, then pieces met walking from the
	 * entry cell to the last home cell, slot 0 before slot 1 on each square. Pieces on finish
	 * cells aren't counted, and the default case serves dir 1.
	 */
	private byte findSlot(byte dir, int index) {
		int first;
		int last;
		int startCell;
		switch (dir) {
		default:
			first = 80;
			last = 51;
			startCell = 56;
			break;
		case 0:
			first = 95;
			last = 38;
			startCell = 71;
			break;
		case 2:
			first = 85;
			last = 12;
			startCell = 61;
			break;
		case 3:
			first = 90;
			last = 25;
			startCell = 66;
			break;
		}
		for (byte col = 0; col < NUM_PIECES; col++) {
			if (dir < NUM_PIECES && col < NUM_PIECES
					&& tiles[dir][col].getDestSquare() == first + col
					&& --index < 0) return col;
		}
		// nextPosition leaves the last home cell for a finish cell above startCell, which ends the
		// walk. For example, player 1 goes 51, 0, …, 49, 52, …, 56 and then 100.
		for (int cell = last; cell <= startCell; cell = nextPosition(dir, cell)) {
			int cx = positions[cell].low;
			int cy = positions[cell].high;
			if (cells[cx][cy].savedCells[0] == dir && --index < 0) return cells[cx][cy].savedMarks[0];
			if (cells[cx][cy].savedCells[1] == dir && --index < 0) return cells[cx][cy].savedMarks[1];
		}
		return -1;
	}

	/**
	 * Writes a 61-entry snapshot of player dir's route for the searcher. Each entry is the player
	 * in slot 0 of a square (9 when empty), taken along four base cells, 51 track cells from the
	 * entry cell to the turn-off, five home cells and the finish cell. Dir 2 uses ring4 and dir 3
	 * uses ring3, matching the base cells each list starts with.
	 */
	final MoveResult fillPattern(int dir, byte[] data) {
		byte[] ring1 = { 95, 96, 97, 98, 38, 39, 40, 41, 42, 43, 44, 45, 46,
			47, 48, 49, 50, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
			32, 33, 34, 35, 36, 67, 68, 69, 70, 71, TILE_EXIT_6 };
		byte[] ring2 = { 80, 81, 82, 83, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
			28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,
			45, 46, 47, 48, 49, 52, 53, 54, 55, 56, 100 };
		byte[] ring3 = { 90, 91, 92, 93, 25, 26, 27, 28, 29, 30, 31, 32, 33,
			34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51,
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
			20, 21, 22, 23, 62, 63, 64, 65, 66, 104 };
		byte[] ring4 = { 85, 86, 87, 88, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
			38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 0, 1, 2, 3, 4,
			5, 6, 7, 8, 9, 10, 57, 58, 59, 60, 61, 102 };
		byte value = 0;
		for (int i = 0; i < 61; i++) {
			switch (dir) {
			default:
				break;
			case 0:
				value = ring1[i];
				break;
			case 1:
				value = ring2[i];
				break;
			case 2:
				value = ring4[i];
				break;
			case 3:
				value = ring3[i];
				break;
			}
			int cx = getColumn(value);
			int cy = getRow(value);
			data[i] = cells[cx][cy].savedCells[0];
		}
		return MoveResult.OK;
	}

	/**
	 * Reverses fillPattern's order, mapping a route index back to a cell for currentSlot's route.
	 * chooseMove keeps both on the same route by passing currentSlot to fillPattern. A currentSlot
	 * outside 0..3 gives 0.
	 */
	final int getPatternIndex(int index) {
		int[] ring1 = { 95, 96, 97, 98, 38, 39, 40, 41, 42, 43, 44, 45, 46,
			47, 48, 49, 50, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
			15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
			32, 33, 34, 35, 36, 67, 68, 69, 70, 71, TILE_EXIT_6 };
		int[] ring2 = { 80, 81, 82, 83, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
			28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,
			45, 46, 47, 48, 49, 52, 53, 54, 55, 56, 100 };
		int[] ring3 = { 90, 91, 92, 93, 25, 26, 27, 28, 29, 30, 31, 32, 33,
			34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51,
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
			20, 21, 22, 23, 62, 63, 64, 65, 66, 104 };
		int[] ring4 = { 85, 86, 87, 88, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
			38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 0, 1, 2, 3, 4,
			5, 6, 7, 8, 9, 10, 57, 58, 59, 60, 61, 102 };
		int cell = 0;
		switch (currentSlot) {
		default:
			break;
		case 0:
			cell = ring1[index];
			break;
		case 1:
			cell = ring2[index];
			break;
		case 2:
			cell = ring4[index];
			break;
		case 3:
			cell = ring3[index];
			break;
		}
		return cell;
	}

	/**
	 * Returns the first of 61 positions where the arrays differ, or -1 when all match, so both
	 * arrays need at least 61 entries.
	 */
	static int firstDifference(byte[] a, byte[] b) {
		for (int i = 0; i < 61; i++) {
			if (a[i] != b[i]) return i;
		}
		return -1;
	}

	/**
	 * Returns true when the current controller's mode is 1.
	 */
	final boolean isRoundWon() {
		TurnController turn;
		if ((turn = (TurnController) currentItem).getMode() == 1) return true;
		return false;
	}

	/**
	 * Makes the controller whose colour equals index the current, selected one and sets
	 * currentSlot to match. If no colour matches, nothing changes.
	 */
	private void selectIndex(int index) {
		for (int i = 0; i < commands.size(); i++) {
			TurnController item;
			if ((item = (TurnController) commands
					.elementAt(i)) != null
					&& item.getColour() == index) {
				currentItem.setSelected(false);
				currentItem = item;
				currentItem.setSelected(true);
				currentSlot = index;
			}
		}
	}

	protected final void finishAnimation() {
		MiniBoardGame.game.popup = new Dialog(9);
		dirty = true;
	}

	/**
	 * Counts a win for game 3 when the first finisher's mode is 1, and unlocks achievement 5 once
	 * when that mode is 2. Achievement 8 unlocks once any win has been counted.
	 */
	final void updateAchievements() {
		if (getStatus(queue[0]) == 1) {
			MiniBoardGame.game.gamesWon[3]++;
		} else if (getStatus(queue[0]) == 2) {
			if (!MiniBoardGame.game.achievements[5]) {
				MiniBoardGame.game.unlockAchievement(5);
			}
		}
		if (!MiniBoardGame.game.achievements[8] && MiniBoardGame.game.gamesWon[3] > 0) {
			MiniBoardGame.game.unlockAchievement(8);
		}
	}

	/**
	 * Returns the mode of the slot-th controller, so commands must hold a controller at that
	 * index.
	 */
	private int getStatus(int slot) {
		TurnController turn;
		if ((turn = (TurnController) commands
				.elementAt(slot)) != null) return turn.getMode();
		return 0;
	}

	public final void setState(int newState) {
		if (state != STATE_MOVE_EFFECT) state = newState;
	}

	public final int getState() {
		return state;
	}

	public final void setSelection(int sel) {
		selection = sel;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int lvl) {
		level = lvl;
	}

	public final void setReady(boolean flag) {
		ready = flag;
	}

	public final boolean isReady() {
		return ready;
	}

	// rolls a die for each active player; the highest roll starts
	final String rollForStart() {
		int[] counts = new int[NUM_PIECES];
		int bestRoll = 0;
		// best stays 9 and bestRoll stays 0 until the first active player rolls, and that
		// player always leads.
		int best = 9;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < NUM_PIECES; i++) {
			if (slotActive[i] != 0) {
				counts[i] = Random.nextInt(6) + 1;
				// A tie with the current leader is nudged so no exact tie remains: a tied 6
				// becomes 5, a tied 1 becomes 2, and any other tie moves up or down by one on a
				// coin flip. For example, a second 4 becomes 5 and takes the lead, or becomes 3.
				if (counts[i] == bestRoll) {
					if (bestRoll == 6) {
						counts[i] = bestRoll - 1;
					} else if (bestRoll == 1 || Random.nextInt(100) >= 50) {
						counts[i] = bestRoll + 1;
					} else {
						counts[i] = bestRoll - 1;
					}
				}
				if (counts[i] > bestRoll) {
					bestRoll = counts[i];
					best = i;
				}
				String template = MiniBoardGame.getString(2270);
				String name = MiniBoardGame.getString(i + 2511);
				Vector items = commands;
				int itemIndex = i;
				// A mode-1 player's name gets its controller label in brackets.
				if (((TurnController) items.elementAt(itemIndex)).getMode() == 1) {
					StringBuffer nameBuffer = new StringBuffer().append(name).append(" (");
					Vector items2 = commands;
					int itemIndex2 = i;
					name = nameBuffer.append(((TurnController) items2.elementAt(itemIndex2)).label).append(")").toString();
				}
				buffer.append(TextUtil.replace(TextUtil.replace(
						template,
						"#p",
						name),
						"#n",
						new StringBuffer()
						.append("")
						.append(counts[i])
						.toString()));
				buffer.append("\n");
			}
		}
		// The closing line names the leader, whose index becomes both selection and current
		// player.
		String bestName = MiniBoardGame.getString(best + 2511);
		buffer.append(TextUtil.replace(MiniBoardGame.getString(2271),
				"#p",
				bestName));
		selection = best;
		selectIndex(selection);
		return buffer.toString();
	}

	/**
	 * Builds one line per filled queue place: place i uses template 2286 + i, the player name 2511
	 * + player and the title 2275 + mode. For example, player 3 with mode 2 in place 1 uses
	 * templates 2287 and 2277.
	 */
	public final String buildRankingText() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < NUM_PIECES; i++) {
			int slot = i;
			GameBoard board = this;
			int queued;
			if ((queued = board.queue[slot]) != 9) {
				String title = MiniBoardGame.getString(2275
						+ getStatus(queued));
				String name = MiniBoardGame.getString(queued
						+ 2511);
				buffer.append(TextUtil.replace(TextUtil.replace(
						MiniBoardGame.getString(i + 2286),
						"#p",
						name),
						"#t",
						title));
				buffer.append("\n");
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds the first finisher's line as rank 0 of buildRankingText would, followed by string
	 * 5015.
	 */
	public final String buildWinnerText() {
		StringBuffer buffer = new StringBuffer();
		int first = queue[0];
		String title = MiniBoardGame.getString(2275
				+ getStatus(first));
		String name = MiniBoardGame.getString(first
				+ 2511);
		buffer.append(TextUtil.replace(TextUtil.replace(MiniBoardGame.getString(2286),
				"#p",
				name),
				"#t",
				title));
		buffer.append("\n");
		buffer.append(MiniBoardGame.getString(5015));
		return buffer.toString();
	}

	/**
	 * While a dialog is open it runs the dialog's spinner instead of the screen. When the spinner
	 * finishes, the dialog detaches and the soft keys are reset, and the game redraws only if
	 * something marked the board dirty since this tick cleared it.
	 */
	public final void tick() {
		if (dialog != null) {
			dirty = false;
			DialogScreen dlg;
			if ((dlg = dialog).computerTurn) if (!dlg.spinner.active) dlg.spinner.restart();
			if (dlg.spinner != null) {
				dlg.spinner.tick();
				if (dlg.spinner.isFinished()) {
					dlg.detach();
					if (!dlg.computerTurn) {
						int text = 2135;
						int infoWindow = 5010;
						MiniBoardGame.game.setMessageIds(text, infoWindow);
					} else {
						MiniBoardGame.game.setMessageIds(0, 5010);
					}
				}
			}
			if (dirty) {
				MiniBoardGame.game.draw();
				return;
			}
		} else {
			super.tick();
		}
	}

	/**
	 * Soft keys are 2290 while a die waits for your roll. They are 2135 when state isn't 6 and the
	 * current control isn't 2, and otherwise there is no left key.
	 */
	final void init() {
		TurnController turn = (TurnController) currentItem;
		if (dialog != null) {
			if (!dialog.computerTurn) {
				MiniBoardGame.game.setMessageIds(2290,
						5010);
				return;
			}
			MiniBoardGame.game.setMessageIds(0,
					5010);
			return;
		}
		if (state != 6
				&& (turn == null || turn.getMode() != 2)) {
			MiniBoardGame.game.setMessageIds(2135,
					5010);
			return;
		}
		MiniBoardGame.game.setMessageIds(0,
				5010);
	}
}
