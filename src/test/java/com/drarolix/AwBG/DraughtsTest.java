package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MoveList;
import unnamed.MoveResult;

/**
 * Draughts, the first menu entry: you (player 0, men 1, kings 4, moving up the rows) against the
 * computer (player 1, men 6, kings 9, moving down). The game test plays with the keys against
 * PuzzleEngine's search; the rule tests ask PuzzleEngine as PuzzleGame and the search ask it.
 */
public class DraughtsTest {
	static MiniBoardGame game;

	@Test
	public void aGameIsPlayedWithTheKeysToItsResultPlayedAgainAndItsStatisticsKept() {
		game = startToMenu();
		int played = game.gamesPlayed[0], won = game.gamesWon[0], time = game.timePlayed[0];
		open(0);
		assertEquals(MiniBoardGame.STATE_PUZZLE, game.state);
		final PuzzleGame screen = (PuzzleGame) game.activeScreen;
		assertTrue("rules page on the first opening", screen.parent instanceof TextScreen);
		assertTrue(game.finished[0]);
		assertEquals(played + 1, game.gamesPlayed[0]);
		press(FIRE);
		assertNull(screen.parent);

		// On your turn (after the computer's first move if it starts): a near-finished position.
		// The computer's man on (4,4) is hemmed in, so its only move is (7,7) to (6,6).
		waitForYourTurn(screen);
		int[] pieces = { 0, 0, 1, 3, 3, 1, 2, 2, 1, 5, 3, 1, 6, 2, 1, 4, 4, 6, 7, 7, 6 };
		for (int col = 0; col < 8; col++)
			for (int row = 0; row < 8; row++)
				screen.squares[col][row].setState((byte) 0, false);
		for (int i = 0; i < pieces.length; i += 3)
			screen.squares[pieces[i]][pieces[i + 1]].setState((byte) pieces[i + 2], false);
		playSquare(screen, 0, 0);
		playSquare(screen, 1, 1); // a step; the computer's search answers
		waitForYourTurn(screen);
		assertEquals(0, screen.squares[7][7].getState());
		assertEquals(6, screen.squares[6][6].getState());

		playSquare(screen, 3, 3);
		playSquare(screen, 5, 5); // jumps (4,4); the jump over (6,6) must follow
		assertEquals(1, screen.squares[5][5].getState());
		assertEquals(0, screen.squares[4][4].getState());
		assertFalse("the turn goes on", screen.currentItem.isLocked());
		assertEquals(0, screen.currentItem.kind);
		playSquare(screen, 5, 3); // no other piece may be chosen
		assertEquals(5, ((Integer) field(screen, "selCol")).intValue());
		assertEquals(5, ((Integer) field(screen, "selRow")).intValue());
		playSquare(screen, 4, 6); // nor a step taken
		assertEquals(0, screen.squares[4][6].getState());
		assertEquals(1, screen.squares[5][5].getState());
		playSquare(screen, 7, 7); // the second jump, crowned on the far row
		assertEquals(4, screen.squares[7][7].getState());

		// The computer has no piece left: it has lost.
		waitFor(new Condition() {
			public boolean holds() {
				return game.popup != null;
			}
		});
		assertEquals(10, game.popup.type);
		assertEquals(1, screen.getResult());
		assertEquals("Winner: You\nPlay again?", game.popup.text);
		assertEquals(won + 1, game.gamesWon[0]);
		assertTrue(game.achievements[1]);
		assertEquals(game.variant == 2, game.achievements[2]);
		assertFalse(game.achievements[5]);

		press(FIRE); // play again
		assertNull(game.popup);
		assertSame(screen, game.activeScreen);
		assertNull("no rules page on playing again", screen.parent);
		assertEquals(played + 2, game.gamesPlayed[0]);
		assertFalse(screen.animating);
		assertEquals(Integer.valueOf(1), ((java.util.Vector) field(game, "pendingQueue")).firstElement());
		for (int col = 0; col < 8; col++)
			for (int row = 0; row < 8; row++)
				assertEquals("square " + col + "," + row, (col + row) % 2 != 0 || row == 3 || row == 4 ? 0 : row < 3 ? 1 : 6,
						screen.squares[col][row].getState());
		while (!((java.util.Vector) field(game, "pendingQueue")).isEmpty())
			press(FIRE); // the achievement message

		quitGame();
		assertTrue("play time counted", game.timePlayed[0] > time);
	}

	@Test
	public void menGoOnlyForwardAndAManCrownedOnTheFarRowGoesAndJumpsBothWays() {
		// Your man on (3,3) between the computer's men on (2,2) and (4,4).
		byte[][] b = board(new int[] { 3, 3, 1, 2, 2, 6, 4, 4, 6 }).cells;
		assertTrue(PuzzleEngine.canStep(b, 3, 3, -1, 1));
		assertFalse("a man steps back", PuzzleEngine.canStep(b, 3, 3, 1, -1));
		assertTrue(PuzzleEngine.canJump(b, 3, 3, 1, 1));
		assertFalse("a man jumps back", PuzzleEngine.canJump(b, 3, 3, -1, -1));
		assertTrue(PuzzleEngine.canStep(b, 4, 4, 1, -1));
		assertFalse("the computer's man steps back", PuzzleEngine.canStep(b, 4, 4, 1, 1));

		// Your man reaches row 7, the computer's row 0: both are crowned.
		b = board(new int[] { 6, 6, 1, 1, 1, 6 }).cells;
		assertTrue(PuzzleEngine.move(b, 6, 6, 7, 7));
		assertEquals(4, b[7][7]);
		assertTrue(PuzzleEngine.move(b, 1, 1, 0, 0));
		assertEquals(9, b[0][0]);
		assertTrue(PuzzleEngine.canStep(b, 0, 0, 1, 1));
		b[6][6] = 6;
		assertTrue("a king jumps back", PuzzleEngine.canJump(b, 7, 7, -1, -1));
		assertFalse("a king is not crowned again", PuzzleEngine.move(b, 7, 7, 5, 5));
		assertEquals(4, b[5][5]);
		assertEquals(0, b[6][6]);
		assertTrue("a king steps back", PuzzleEngine.canStep(b, 5, 5, -1, -1));
	}

	@Test
	public void aJumpThatCanContinueIsFollowedToItsEndUnlessItCrowns() {
		// The computer's man on (6,6) can step to (7,5) or jump (5,5) and then (3,3).
		MoveList moves = computerMoves(board(new int[] { 6, 6, 6, 5, 5, 1, 3, 3, 1 }));
		assertEquals(2, moves.size());
		assertTrue("both men taken in one move", contains(moves, board(new int[] { 2, 2, 6 })));

		// The man on (4,2) jumps (3,1) and is crowned on (2,0): the move ends, though a king
		// could jump (1,1) on.
		moves = computerMoves(board(new int[] { 4, 2, 6, 3, 1, 1, 1, 1, 1 }));
		assertEquals(2, moves.size());
		assertTrue(contains(moves, board(new int[] { 2, 0, 9, 1, 1, 1 })));
	}

	@Test
	public void aSideWithNoMoveOrNoPieceHasLost() {
		PuzzleEngine engine = new PuzzleEngine();
		engine.init(8, 8, true);
		// Your man on (0,6) is blocked by the computer's man on (1,7), which can still step.
		ByteMatrix b = board(new int[] { 0, 6, 1, 1, 7, 6 });
		assertFalse(PuzzleEngine.hasMove(b.cells, 0));
		assertTrue(PuzzleEngine.hasMove(b.cells, 1));
		assertEquals(-10000, engine.evaluate(b, 0));
		assertEquals(10000, engine.evaluate(b, 1));
		assertTrue(engine.findBestMove(1, b, new ByteMatrix(8, 8), (byte) 0).failed());

		b = board(new int[] { 1, 7, 6 });
		assertFalse("no piece, no move", PuzzleEngine.hasMove(b.cells, 0));
		assertEquals(-10000, engine.evaluate(b, 0));
	}

	/** The moves PuzzleEngine offers the computer (player 1), as MoveSearch asks for them. */
	static MoveList computerMoves(ByteMatrix b) {
		PuzzleEngine engine = new PuzzleEngine();
		engine.init(8, 8, true);
		MoveList moves = new MoveList();
		assertEquals(MoveResult.SUCCESS, engine.generateMoves(b, moves, 0, (byte) 1, true));
		return moves;
	}

	static boolean contains(MoveList moves, ByteMatrix b) {
		for (int i = 0; i < moves.size(); i++)
			if (java.util.Arrays.deepEquals(((ByteMatrix) moves.elementAt(i)).cells, b.cells))
				return true;
		return false;
	}

	/** A board with the pieces given as column, row, piece. */
	static ByteMatrix board(int[] pieces) {
		ByteMatrix m = new ByteMatrix(8, 8);
		for (int i = 0; i < pieces.length; i += 3)
			m.cells[pieces[i]][pieces[i + 1]] = (byte) pieces[i + 2];
		return m;
	}

	/** Moves the cursor to (col, row) with the arrow keys (up is up the rows) and selects. */
	static void playSquare(PuzzleGame screen, int col, int row) {
		while (((Integer) field(screen, "cursorCol")).intValue() < col)
			press(RIGHT);
		while (((Integer) field(screen, "cursorCol")).intValue() > col)
			press(LEFT);
		while (((Integer) field(screen, "cursorRow")).intValue() < row)
			press(UP);
		while (((Integer) field(screen, "cursorRow")).intValue() > row)
			press(DOWN);
		press(FIRE);
	}

	static void waitForYourTurn(final PuzzleGame screen) {
		waitFor(new Condition() {
			public boolean holds() {
				MenuItem2 item = screen.currentItem;
				return game.popup == null && item.kind == 0 && !item.isLocked() && !screen.animating;
			}
		});
	}
}
