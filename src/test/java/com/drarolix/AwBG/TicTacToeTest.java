/*
 * Plays tic-tac-toe through the menu on one shared MiniBoardGame, pressing keys only when yourTurn
 * shows the human side may move. Tests can also overwrite the board mid-game to force a win or a
 * draw. The computer's choices are checked directly on a BoardEvaluator, away from the screen. The
 * openings counter and the play statistics carry over between tests, so counts are read before
 * each action and compared afterwards.
 */
package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MoveResult;

/**
 * Tic-tac-toe, the second menu entry: you (0, X) against the computer (1, O). The game tests open
 * it from the menu and play with the keys; the computer's choices are asked of BoardEvaluator as
 * Player2 asks for them.
 */
public class TicTacToeTest {
	/**
	 * Marks an empty cell, the value a freshly started board holds in every cell.
	 */
	static final byte E = -1;
	static MiniBoardGame game;
	/**
	 * Counts openGame calls across all tests, because the rules page appears only on the first
	 * opening of the shared game.
	 */
	static int openings;

	@BeforeClass
	public static void start() {
		game = startToMenu();
	}

	@After
	public void leaveAnOpenGame() {
		GameHost.leaveOpenGame();
	}

	@Test
	public void aGameIsPlayedToItsResultPlayedAgainAndLeftThroughTheInGameMenu() {
		// Takes snapshots first because the shared game keeps its counters across tests; opening
		// the game adds one play.
		int played = game.gamesPlayed[1], won = game.gamesWon[1], time = game.timePlayed[1];
		GameScreen screen = openGame();
		assertEquals(played + 1, game.gamesPlayed[1]);
		long end = System.currentTimeMillis() + 30000;
		// On your turn this fires on an empty cell and otherwise moves RIGHT, so you always take
		// the next empty cell from the cursor. The 30-second limit ends the loop if no popup ever
		// appears.
		while (game.popup == null && System.currentTimeMillis() < end) {
			if (yourTurn(screen))
				press(screen.cells[((Integer) field(screen, "cursor")).intValue()] == E ? FIRE : RIGHT);
			else
				sleep(50);
		}
		assertTrue("no result dialog", game.popup != null && game.popup.type == 6);
		int winner = screen.winner;
		// A winner of -1 means a draw, which must come on a full board with text 2700. Otherwise
		// the text names the winner using string 2276 or 2277.
		if (winner == -1) {
			for (int cell = 0; cell < 9; cell++)
				assertTrue("a draw on a full board", screen.cells[cell] != E);
			assertEquals(MiniBoardGame.getString(2700), game.popup.text);
		} else
			assertEquals("Winner: " + MiniBoardGame.getString(winner == 0 ? 2276 : 2277) + "\nPlay again?", game.popup.text);
		assertEquals(won + (winner == 0 ? 1 : 0), game.gamesWon[1]);
		// achievements[5] must be set exactly when the computer won.
		assertEquals(winner == 1, game.achievements[5]);

		press(FIRE); // play again
		assertNull(game.popup);
		assertSame(screen, game.activeScreen);
		assertNull("no rules page on playing again", screen.parent);
		assertEquals(played + 2, game.gamesPlayed[1]);
		assertFalse(screen.animating);
		for (int cell = 0; cell < 9; cell++)
			assertEquals(E, screen.cells[cell]);
		// Clears any queued messages first so the following keys reach the in-game menu.
		while (!((java.util.Vector) field(game, "pendingQueue")).isEmpty())
			press(FIRE); // the achievement message of the computer's win

		press(SOFT_RIGHT); // the in-game menu: rules, sound, quit
		assertTrue(screen.menuOpen);
		// FIRE on the first row opens the rules as the screen's parent; SOFT_RIGHT closes them and
		// returns to the menu, which stays open.
		press(FIRE);
		assertTrue(screen.parent instanceof TextScreen);
		press(SOFT_RIGHT);
		assertNull(screen.parent);
		assertTrue(screen.menuOpen);
		boolean sound = MiniBoardGame.audio.isRunning();
		press(DOWN);
		press(FIRE);
		assertEquals(!sound, MiniBoardGame.audio.isRunning());
		press(DOWN);
		press(FIRE);
		// Quitting asks for confirmation with popup type 4. SOFT_RIGHT stays in the game, and
		// because the cursor is still on the quit row, FIRE reopens the popup and a second FIRE
		// quits.
		assertEquals(4, game.popup.type);
		press(SOFT_RIGHT); // stay
		assertNull(game.popup);
		assertSame(screen, game.activeScreen);
		press(FIRE);
		assertEquals(4, game.popup.type);
		press(FIRE); // quit
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertNull(game.activeScreen);
		assertNull(game.popup);
		assertTrue("play time counted", game.timePlayed[1] > time);
	}

	@Test
	public void aCompletedLineWinsAndAFullBoardWithoutOneIsADraw() {
		int won = game.gamesWon[1];
		GameScreen screen = openGame();
		// You complete the diagonal 2-4-6.
		playLast(screen, new byte[] { E, 1, 0, 1, 0, E, E, E, E }, 6);
		assertEquals(0, screen.winner);
		// Only the winning line's cells carry bit 128.
		for (int cell = 0; cell < 9; cell++)
			assertEquals("cell " + cell + " marked", cell == 2 || cell == 4 || cell == 6, screen.cells[cell] != E && (screen.cells[cell] & 128) != 0);
		assertEquals("Winner: You\nPlay again?", game.popup.text);
		assertEquals(won + 1, game.gamesWon[1]);
		press(FIRE); // play again

		// The last cell fills the board without a line.
		playLast(screen, new byte[] { 0, 1, 0, 0, 1, 1, 1, 0, E }, 8);
		assertEquals(-1, screen.winner);
		assertEquals("It is a draw.\nPlay again?", game.popup.text);
		assertEquals(won + 1, game.gamesWon[1]);
		press(SOFT_RIGHT); // back to the menu
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertNull(game.activeScreen);
		assertNull(game.popup);
	}

	@Test
	public void theComputerTakesItsWinningLineBlocksYoursAndHasNoMoveOnAFinishedBoard() {
		BoardEvaluator searcher = new BoardEvaluator();
		searcher.init(3, 3, false);
		for (int level = 0; level <= 2; level += 2) { // difficulty 1 and 2
			// You hold 0 and 3, so 6 would win for you, but the computer holds 1 and 4 and takes
			// its own win at 7.
			assertEquals("level " + level, 7, computerMove(searcher, level, new byte[] { 0, 1, E, 0, 1, E, E, E, E }));
			// You hold 0 and 4, so the computer blocks the diagonal at 8.
			assertEquals("level " + level, 8, computerMove(searcher, level, new byte[] { 0, 1, E, E, 0, E, E, E, E }));
			// These two boards are finished, one full and one with your top row complete, so the
			// search returns no move.
			assertEquals("level " + level, -1, computerMove(searcher, level, new byte[] { 0, 1, 0, 0, 1, 1, 1, 0, 0 }));
			assertEquals("level " + level, -1, computerMove(searcher, level, new byte[] { 0, 0, 0, 1, 1, E, E, E, E }));
		}
	}

	/** The cell the computer fills, as Player2 finds it, or -1 when the search gives no move. */
	static int computerMove(BoardEvaluator searcher, int level, byte[] cells) {
		ByteBlock board = new ByteBlock(9), move = new ByteBlock(9);
		System.arraycopy(cells, 0, board.data, 0, 9);
		// Searches for player 1. Any result other than OK counts as no move.
		if (searcher.findBestMove(level, board, move, (byte) 1) != MoveResult.OK)
			return -1;
		// The search must leave the input board unchanged and write its choice only into move.
		assertArrayEquals(cells, board.data);
		int found = -1;
		for (int cell = 0; cell < 9; cell++)
			if (board.data[cell] != move.data[cell]) {
				// Exactly one cell may differ, and it must now hold the computer's piece, 1.
				assertEquals("one new piece of the computer's", -1, found);
				assertEquals(1, move.data[cell]);
				found = cell;
			}
		return found;
	}

	/** Opens the game from the menu; its rules page shows on the first opening only. */
	static GameScreen openGame() {
		open(1);
		assertEquals(MiniBoardGame.STATE_GAME, game.state);
		GameScreen screen = (GameScreen) game.activeScreen;
		// openings++ == 0 is true only on the first call, when the rules page must be the parent;
		// FIRE closes it.
		assertEquals("rules page", openings++ == 0, screen.parent instanceof TextScreen);
		if (screen.parent != null)
			press(FIRE);
		assertNull(screen.parent);
		return screen;
	}

	/** On your turn the board becomes that position; you fill the last cell with the keys. */
	static void playLast(final GameScreen screen, byte[] cells, int last) {
		// Waits for your turn before overwriting the board, so the computer cannot move over the
		// forced position.
		waitFor(new Condition() {
			public boolean holds() {
				return yourTurn(screen);
			}
		});
		System.arraycopy(cells, 0, screen.cells, 0, 9);
		// Steps at most nine times toward the target cell, so the loop ends even if the cursor
		// never reaches it.
		for (int i = 0; i < 9 && ((Integer) field(screen, "cursor")).intValue() != last; i++)
			press(RIGHT);
		press(FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return game.popup != null;
			}
		});
		assertEquals(6, game.popup.type);
		// The low four bits hold the owner even after bit 128 marks a winning cell, so your piece
		// reads as 0.
		assertEquals(0, screen.cells[last] & 15);
	}

	static boolean yourTurn(GameScreen screen) {
		Player2 item = (Player2) screen.currentItem;
		// All of these conditions must hold before a key is pressed, so presses are not spent on a
		// popup, a queued message, or the computer's move or animation.
		return game.popup == null && item.selected && ((Boolean) field(item, "human")).booleanValue() && !item.isLocked()
				&& !screen.moving && !screen.animating;
	}
}
