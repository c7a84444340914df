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

import unnamed.MoveList;

/**
 * Othello, the third menu entry: you (X, player 0) against the computer (O, player 1), played with
 * the keys. A whole game takes about a minute, so a test sets a later position (rows of X, O and .)
 * under the in-game menu, which holds the game, and starts your turn on it as the game does.
 */
public class OthelloTest {
	static MiniBoardGame game;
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
	public void aGameIsPlayedWithTheCursorThroughAPassToTheWinnersFlashAndResultThenPlayedAgainAndLeft() {
		int played = game.gamesPlayed[2], won = game.gamesWon[2], time = game.timePlayed[2];
		final OthelloGame screen = openGame();
		assertEquals(played + 1, game.gamesPlayed[2]);
		waitForYourTurn(screen);
		final int you = count(screen, 0), computer = count(screen, 1);
		press(RIGHT);
		Cell2 square = screen.cells[screen.cursorCol][screen.cursorRow];
		assertTrue("the cursor stops on a marked square", square.active && square.state == -1);
		press(FIRE);
		waitForDiscs(screen, you + computer + 1);
		int turned = count(screen, 0) - you - 1;
		assertTrue("your disc turns the computer's over", turned >= 1);
		assertEquals(computer - turned, count(screen, 1));
		waitForDiscs(screen, you + computer + 2);
		assertTrue("the computer's reply turns yours over", count(screen, 1) >= computer - turned + 2);

		// Two moves left, both yours: after the first the computer has none and passes.
		setPosition(screen, new String[] { ".OXXXXXX", "........", "........", "........", "....O...", "........",
				"........", ".OXXXXXX" });
		assertEquals(1, playToResult(screen));
		assertTrue(game.achievements[7]);
		assertEquals(0, screen.winner);
		assertEquals("Winner: You\nPlay again?", game.popup.text);
		assertEquals(won + 1, game.gamesWon[2]);

		press(FIRE); // play again
		assertNull(game.popup);
		assertSame(screen, game.activeScreen);
		assertNull("no rules page on playing again", screen.parent);
		assertEquals(played + 2, game.gamesPlayed[2]);
		assertArrayEquals(new String[] { "........", "........", "........", "...XO...", "...OX...", "........", "........",
				"........" }, rows(board(screen)));
		quitGame();
		assertTrue("play time counted", game.timePlayed[2] > time);
	}

	@Test
	public void aMoveTurnsExactlyTheBracketedDiscsInEveryDirectionAndOnlyLegalSquaresTakeOne() {
		final OthelloGame screen = openGame();
		waitForYourTurn(screen);
		setPosition(screen, new String[] { "......X.", "...X.O..", "..OOO...", "OOO.OOX.", "..OOO...", ".X.O.X..",
				"...O....", "...X...." });

		// The marked squares are the moves the computer's engine finds for you.
		OthelloEngine engine = new OthelloEngine();
		engine.init(8, 8, false);
		ByteBlock board = new ByteBlock(64, board(screen));
		MoveList moves = new MoveList();
		engine.generateMoves(board, moves, 0, (byte) 0, true);
		byte[] centre = null;
		for (int m = 0; m < moves.size(); m++) {
			byte[] after = ((ByteBlock) moves.elementAt(m)).data;
			for (int i = 0; i < 64; i++)
				if (board.data[i] == -1 && after[i] == 0) {
					assertTrue("square " + i % 8 + "," + i / 8, screen.cells[i % 8][i / 8].active);
					if (i == 3 * 8 + 3)
						centre = after;
				}
		}
		int marked = 0;
		for (int i = 0; i < 64; i++)
			marked += screen.cells[i % 8][i / 8].active ? 1 : 0;
		assertEquals(moves.size(), marked);
		assertTrue("3,3 is a move", centre != null);

		// A square that brackets nothing is refused: the disc goes back to your stack.
		screen.cursorCol = 1;
		screen.cursorRow = 1;
		press(FIRE);
		assertEquals(-1, screen.cells[1][1].state);
		assertFalse(screen.currentItem.isLocked());
		waitForYourTurn(screen);
		for (int i = 0; i < 64 && (screen.cursorCol != 3 || screen.cursorRow != 3); i++) {
			press(RIGHT);
			assertTrue("the cursor stops on marked squares only", screen.cells[screen.cursorCol][screen.cursorRow].active);
		}
		press(FIRE);
		waitForDiscs(screen, 21);
		String[] after = { "......X.", "...X.X..", "..OXX...", "OOOXXXX.", "..XXX...", ".X.X.X..", "...X....", "...X...." };
		assertArrayEquals(after, rows(board(screen)));
		assertArrayEquals("the engine's move", after, rows(centre));
		quitGame();
	}

	@Test
	public void whenNeitherSideCanMoveEqualCountsAreADrawAndBackLeadsToTheMenu() {
		final OthelloGame screen = openGame();
		waitForYourTurn(screen);
		setPosition(screen, new String[] { ".OX.....", "........", "........", "........", "....O...", "........",
				"....O.O.", "........" });
		assertEquals(0, playToResult(screen));
		assertEquals(-1, screen.winner);
		assertEquals("It is a draw.\nPlay again?", game.popup.text);
		press(SOFT_RIGHT); // back to the menu
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertNull(game.activeScreen);
		assertNull(game.popup);
	}

	@Test
	public void theEngineScoresASidesOwnSquaresAndEachMoveOfBothSides() {
		OthelloEngine engine = new OthelloEngine();
		engine.init(8, 8, false);
		ByteBlock board = new ByteBlock(64);
		String[] rows = { "........", "........", "........", "........", "...OXO..", "........", "........", "........" };
		for (int i = 0; i < 64; i++)
			board.data[i] = (byte) (".XO".indexOf(rows[i / 8].charAt(i % 8)) - 1);
		// Your square weighs 100 and each of your two moves turns a weight-100 disc, worth half that.
		assertEquals(100 + 50 + 50, engine.evaluate(board, 0));
		// The computer's two squares, less your two moves; it has none.
		assertEquals(100 + 100 - 50 - 50, engine.evaluate(board, 1));
	}

	/** Opens the game from the menu; its rules page shows on the first opening only. */
	static OthelloGame openGame() {
		open(2);
		assertEquals(MiniBoardGame.STATE_OTHELLO, game.state);
		OthelloGame screen = (OthelloGame) game.activeScreen;
		assertEquals("rules page", openings++ == 0, screen.parent instanceof TextScreen);
		if (screen.parent != null)
			press(FIRE);
		assertNull(screen.parent);
		return screen;
	}

	/** Under the in-game menu, which holds the game, the board becomes that position and your turn starts. */
	static void setPosition(OthelloGame screen, String[] rows) {
		press(SOFT_RIGHT);
		assertTrue(screen.menuOpen);
		for (int i = 0; i < 64; i++) {
			Cell2 cell = screen.cells[i % 8][i / 8];
			cell.state = cell.kind = cell.level = (byte) (".XO".indexOf(rows[i / 8].charAt(i % 8)) - 1);
			cell.count = 0;
		}
		screen.setTurn(0);
		press(SOFT_RIGHT);
		assertFalse(screen.menuOpen);
	}

	/** Plays your moves with the keys and answers the pass dialog until the result; gives the passes. */
	static int playToResult(final OthelloGame screen) {
		int passes = 0;
		boolean flashed = false;
		long end = System.currentTimeMillis() + 30000;
		while ((game.popup == null || game.popup.type != 7) && System.currentTimeMillis() < end) {
			if (game.popup != null) {
				assertEquals(8, game.popup.type);
				assertEquals("Pass: Computer has no move and must pass.", game.popup.title + ": " + game.popup.text);
				passes++;
				press(FIRE);
			} else if (!((java.util.Vector) field(game, "pendingQueue")).isEmpty())
				press(FIRE); // an achievement's message
			else if (yourTurn(screen)) {
				Cell2 square = screen.cells[screen.cursorCol][screen.cursorRow];
				press(square.active && square.state == -1 ? FIRE : RIGHT);
			} else if (screen.animating && !flashed) { // the winner's discs, and only they, flash
				flashed = true;
				assertTrue(((Integer) field(screen, "flashTimer")).intValue() != 0);
				for (int i = 0; i < 64; i++) {
					byte state = screen.cells[i % 8][i / 8].state;
					assertEquals(state != -1 && (state & 15) == screen.winner, (state & 128) != 0 && state != -1);
				}
			} else
				sleep(20);
		}
		assertTrue("no result dialog", game.popup != null && game.popup.type == 7);
		assertTrue(flashed);
		return passes;
	}

	/** The board row by row, as the computer's engine reads it. */
	static byte[] board(OthelloGame screen) {
		byte[] data = new byte[64];
		for (int i = 0; i < 64; i++)
			data[i] = screen.cells[i % 8][i / 8].state;
		return data;
	}

	static String[] rows(byte[] board) {
		String[] rows = new String[8];
		for (int row = 0; row < 8; row++) {
			StringBuffer line = new StringBuffer();
			for (int col = 0; col < 8; col++)
				line.append(".XO".charAt(board[row * 8 + col] + 1));
			rows[row] = line.toString();
		}
		return rows;
	}

	static int count(OthelloGame screen, int side) {
		int n = 0;
		for (int i = 0; i < 64; i++)
			n += screen.cells[i % 8][i / 8].state == side ? 1 : 0;
		return n;
	}

	static void waitForDiscs(final OthelloGame screen, final int discs) {
		waitFor(new Condition() {
			public boolean holds() {
				return count(screen, 0) + count(screen, 1) == discs;
			}
		});
	}

	static void waitForYourTurn(final OthelloGame screen) {
		waitFor(new Condition() {
			public boolean holds() {
				return yourTurn(screen);
			}
		});
	}

	static boolean yourTurn(OthelloGame screen) {
		OthelloMenuItem item = (OthelloMenuItem) screen.currentItem;
		return game.popup == null && ((java.util.Vector) field(game, "pendingQueue")).isEmpty() && item.getIndex() == 0
				&& ((Boolean) field(item, "selected2")).booleanValue() && !item.isLocked()
				&& !((Boolean) field(screen, "moving")).booleanValue() && !screen.animating;
	}
}
