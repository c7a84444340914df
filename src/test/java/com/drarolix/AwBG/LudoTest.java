package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MoveResult;

/**
 * Ludo, the "Senet" menu entry. Each test opens the game from the menu (the rules page shows on the
 * first opening) and starts under dialog 14, which holds the game loop: screens do not tick under a
 * dialog. The rule tests play their moves there with the board's own calls, as TurnController does.
 */
public class LudoTest {
	static final int BLUE = 0, RED = 1, GREEN = 2, YELLOW = 3;
	static final String[] COLOURS = { "Blue", "Red", "Green", "Yellow" };
	static final int[] START = { 38, 51, 12, 25 };
	static MiniBoardGame game;
	GameBoard board;

	@BeforeClass
	public static void start() {
		game = startToMenu();
	}

	@Before
	public void openLudo() {
		open(3);
		assertEquals(MiniBoardGame.STATE_SENET, game.state);
		board = (GameBoard) game.activeScreen;
		if (board.parent != null)
			press(FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return game.popup != null && game.popup.type == 14;
			}
		});
	}

	/** Back to the menu the user's way: answer a dialog, then quit from the in-game menu (dialog 4). */
	@After
	public void quit() {
		for (int i = 0; i < 3 && game.popup != null && game.activeScreen != null; i++)
			press(FIRE);
		if (game.activeScreen != null) {
			press(SOFT_RIGHT);
			press(DOWN);
			press(DOWN);
			press(FIRE);
			press(FIRE);
		}
		while (!((java.util.Vector) field(game, "pendingQueue")).isEmpty())
			press(FIRE);
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertNull(game.activeScreen);
	}

	@Test
	public void whoStartsIsRolledThenTheDieIsSpunUntilAPieceLeavesItsBase() {
		TurnController starter = (TurnController) board.currentItem;
		assertTrue(game.popup.text, game.popup.text.startsWith("Blue (You) rolls "));
		assertTrue(game.popup.text, game.popup.text.endsWith(COLOURS[starter.getColour()] + " starts the game."));
		press(FIRE);
		long end = System.currentTimeMillis() + 40000;
		int[] out = null;
		while (out == null && System.currentTimeMillis() < end) {
			TurnController turn = (TurnController) board.currentItem;
			DialogScreen die = board.dialog;
			if (game.popup != null) // dialog 12: none of your pieces can move
				press(FIRE);
			else if (die != null && !die.computerTurn && die.spinner.isBusy()) // your die waits: spin it
				press(FIRE);
			else if (die == null && turn.getMode() == 1 && board.getState() == 3) { // move the chosen piece
				int p = board.cursor.to;
				press(p >= 0 && p < 4 && board.pendingSlots[p] == -1 ? RIGHT : FIRE);
			}
			else
				sleep(50);
			for (int c = 0; c < 4; c++)
				for (int p = 0; p < 4; p++)
					if (board.tiles[c][p].getDestSquare() < 72)
						out = new int[] { c, p };
		}
		assertTrue("no piece left its base in 40 s", out != null);
		assertEquals(6, board.roll); // only a six brings a piece out, onto its start cell
		assertEquals(START[out[0]], board.tiles[out[0]][out[1]].getHomeSquare());
	}

	@Test
	public void aPieceLeavesItsBaseOnlyOnASixAndACaptureSendsTheOtherPieceBack() {
		for (int roll = 1; roll <= 5; roll++) {
			assertEquals("roll " + roll, -1, move(BLUE, 0, roll));
			assertNull("roll " + roll, computerMove(RED, roll));
		}
		assertEquals(RED, computerMove(RED, 6)[4]); // path index 4 is the start cell
		assertEquals(1, move(RED, 0, 6)); // a six rolls again
		assertEquals(51, board.tiles[RED][0].getDestSquare());
		assertEquals(-1, move(RED, 1, 6)); // not onto its own piece
		byte[] red = computerMove(RED, 6);
		assertEquals(9, red[4]);
		assertEquals(RED, red[10]); // 51 + 6 wraps round to cell 5

		assertEquals(1, move(BLUE, 0, 6));
		assertEquals(38, board.tiles[BLUE][0].getDestSquare());
		move(BLUE, 0, 6);
		move(BLUE, 0, 6);
		assertEquals(0, move(BLUE, 0, 1));
		assertEquals(51, board.tiles[BLUE][0].getDestSquare());
		assertEquals(80, board.tiles[RED][0].getDestSquare()); // back in Red's base
	}

	@Test
	public void piecesTurnIntoTheirHomeColumnAndTheFinishingOrderIsRanked() {
		int won = game.gamesWon[3];
		int[] colours = { BLUE, GREEN, RED };
		int[] homeColumn = { 70, 55, 60 }; // by colour: nine sixes past the start lead to the 4th home cell
		for (int c = 0; c < 3; c++)
			for (int p = 0; p < 4; p++) {
				for (int i = 0; i < 10; i++)
					assertTrue(move(colours[c], p, 6) >= 0);
				assertEquals(homeColumn[colours[c]], board.tiles[colours[c]][p].getDestSquare());
				assertEquals(-1, move(colours[c], p, 3)); // overshoots the centre
				assertEquals(0, move(colours[c], p, 2));
				if (c == 0 && p == 3) {
					assertEquals(16, game.popup.type);
					assertEquals("1st: Blue (You)\nDo you want to play on for the other places?", game.popup.text);
				}
			}
		assertArrayEquals(new int[] { BLUE, GREEN, RED, YELLOW }, (int[]) field(board, "queue"));
		press(FIRE); // play on
		while (!((java.util.Vector) field(game, "pendingQueue")).isEmpty())
			press(FIRE); // the win's achievement message
		waitFor(new Condition() {
			public boolean holds() {
				return game.popup != null && game.popup.type == 9;
			}
		});
		assertEquals("1st: Blue (You)\n2nd: Green (Computer)\n3rd: Red (Computer)\n4th: Yellow (Computer)\n",
				game.popup.text);
		assertEquals("your win counts once", won + 1, game.gamesWon[3]);
		press(FIRE);
	}

	@Test(timeout = 20000)
	public void cyclingTheSelectionWhenNoPieceCanMoveKeepsIt() {
		board.roll = 3; // all in base: no piece leaves it on a three
		board.cursor.from = BLUE;
		board.cursor.to = 2;
		board.moveSelection((byte) BLUE, true);
		assertEquals(2, board.cursor.to);
	}

	/**
	 * One move as TurnController plays it (states 9, 3, 6): the roll, the piece's target, the walk
	 * along the path, the placing. Returns tryPlace's answer (1: roll again), or -1: no move.
	 */
	int move(int colour, int piece, int roll) {
		board.roll = (byte) roll;
		board.cursor.from = (byte) colour;
		board.cursor.to = (byte) piece;
		if (board.countSelected() == 0) {
			board.releaseSelection();
			return -1;
		}
		int target = board.pendingSlots[piece];
		board.rotateSelected(target);
		for (int i = 0; i < 10000 && board.tiles[colour][piece].getDestSquare() != target; i++)
			board.updateLogic();
		for (int i = 0; i < 300 && !board.isEmpty(); i++) {
			board.updateLogic();
			sleep(10);
		}
		int result = board.tryPlace(colour, target);
		board.releaseSelection();
		return result;
	}

	/** The computer's move as TurnController asks MoveGenerator for it: the path after it, or null. */
	byte[] computerMove(int colour, int roll) {
		ByteBlock before = new ByteBlock(61), after = new ByteBlock(61);
		board.fillPattern(colour, before.data);
		if (board.searcher.findBestMove(0, before, after, (byte) (roll << 4 | colour)) != MoveResult.OK)
			return null;
		return after.data;
	}
}
