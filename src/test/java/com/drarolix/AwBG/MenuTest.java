/*
 * Drives the main menu with simulated key presses on one MiniBoardGame started once for the whole
 * class, and reads its private fields such as selectedIndex, scrollOffset and pendingQueue through
 * the field helper. Because the game is shared, statistics, sound and menu position carry over
 * from one test to the next. Each test must therefore press back out of whatever it opened, and
 * backAtTheMenu checks this after every test.
 */
package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens; each test starts and ends at the menu. */
public class MenuTest {
	/**
	 * Shared by every test and started once, so any changes to sound, difficulty or statistics
	 * persist into later tests.
	 */
	static MiniBoardGame game;

	@BeforeClass
	public static void start() {
		game = startToMenu();
	}

	/**
	 * If a test fails partway inside a screen, this check fails as well.
	 */
	@After
	public void backAtTheMenu() {
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertNull(game.activeScreen);
		assertNull(game.popup);
	}

	@Test
	public void selectionMovesAndScrollsDownToExitAndBack() {
		// Twelve presses is more than the number of items, so the selection stops at the last
		// index, 9, instead of wrapping, and the list has scrolled to keep that row visible.
		for (int i = 0; i < 12; i++)
			press(DOWN);
		assertEquals(9, ((Integer) field(game, "selectedIndex")).intValue());
		assertTrue(((Integer) field(game, "scrollOffset")).intValue() > 0);
		// Firing on the last item opens popup type 3, and SOFT_RIGHT dismisses it while staying at
		// the menu.
		press(FIRE);
		assertEquals(3, game.popup.type);
		press(SOFT_RIGHT);
		assertNull(game.popup);
		for (int i = 0; i < 12; i++)
			press(UP);
		assertEquals(0, ((Integer) field(game, "scrollOffset")).intValue());
		// Puts the menu back to its starting state so the next test begins from the same
		// selection.
		game.resetMenu();
	}

	@Test
	public void howToPlayAndAboutArePagedTexts() {
		// Entry 5 opens a TextScreen with more than one page; DOWN turns to page 1 (pages count
		// from zero) and SOFT_RIGHT closes it.
		open(5);
		assertEquals(MiniBoardGame.STATE_HOWTOPLAY, game.state);
		TextScreen help = (TextScreen) game.activeScreen;
		assertTrue(((Integer) field(help, "pageCount")).intValue() > 1);
		press(DOWN);
		assertEquals(1, ((Integer) field(help, "page")).intValue());
		press(SOFT_RIGHT);

		open(8);
		assertEquals(MiniBoardGame.STATE_ABOUT, game.state);
		String about = (String) field(game.activeScreen, "text");
		assertTrue(about, about.indexOf("Board Games") >= 0 && about.indexOf("v1.0.0") >= 0 && about.indexOf("Sample Studio") >= 0);
		assertTrue(about, about.indexOf('#') < 0);
		press(SOFT_RIGHT);
	}

	@Test
	public void achievementsGridShowsTheSelectedOneAndStatisticsCycleThroughTheGames() {
		open(6);
		assertEquals(MiniBoardGame.STATE_ACHIEV, game.state);
		press(RIGHT);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		// After RIGHT and three DOWNs the grid rests on index 2. Firing there queues message 7 in
		// pendingQueue, so the queued id differs from the grid index, and a second FIRE empties
		// the queue.
		assertEquals(2, ((Integer) field(game, "selectedIndex")).intValue());
		press(FIRE);
		assertEquals(Integer.valueOf(7), ((java.util.Vector) field(game, "pendingQueue")).firstElement());
		press(FIRE);
		assertTrue(((java.util.Vector) field(game, "pendingQueue")).isEmpty());
		press(SOFT_RIGHT);

		open(7);
		assertEquals(MiniBoardGame.STATE_STATISTICS, game.state);
		// Each FIRE moves to the next column and wraps after the fifth, so i % 5 expects 1, 2, 3,
		// 4 and then 0.
		for (int i = 1; i <= 5; i++) {
			press(FIRE);
			assertEquals(i % 5, ((Integer) field(game, "selectedColumn")).intValue());
		}
		press(SOFT_RIGHT);
	}

	@Test
	public void settingsToggleSoundCycleDifficultyAndResetStatistics() {
		// Seeds a play count and an unlocked achievement so the reset below can be shown to clear
		// them.
		game.gamesPlayed[2] = 4;
		game.achievements[3] = true;
		open(4);
		assertTrue(game.activeScreen instanceof OptionsScreen);
		// The toggle is checked against the current audio state rather than a fixed value, because
		// earlier tests may already have switched it.
		boolean sound = MiniBoardGame.audio.isRunning();
		press(FIRE);
		assertEquals(!sound, MiniBoardGame.audio.isRunning());
		press(DOWN);
		// The difficulty cycles through three values: 1, 2, then back to 0.
		for (int i = 1; i <= 3; i++) {
			press(FIRE);
			assertEquals(i % 3, game.variant);
		}
		press(DOWN);
		press(FIRE);
		// Resetting asks for confirmation in popup type 15. SOFT_RIGHT declines and leaves the
		// count at 4; FIRE reopens the popup and a second FIRE confirms, which zeroes
		// gamesPlayed[2] and clears achievements[3].
		assertEquals(15, game.popup.type);
		press(SOFT_RIGHT);
		assertEquals(4, game.gamesPlayed[2]);
		press(FIRE);
		press(FIRE);
		assertEquals(0, game.gamesPlayed[2]);
		assertFalse(game.achievements[3]);
		press(SOFT_RIGHT);
	}
}
