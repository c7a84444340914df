package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import unnamed.GameCanvas;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the phone would, and presses its keys.
 */
final class GameHost {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/** The phone's screen height; the width is 240. */
	static int height = 320;

	interface Condition {
		boolean holds();
	}

	/** Starts the program and answers the start screens: English, sound off. */
	static MiniBoardGame startToMenu() {
		return startToMenu(SOFT_RIGHT);
	}

	/** Starts the program, picks English and answers the sound question with that key. */
	static MiniBoardGame startToMenu(int soundKey) {
		MiniBoardGame game = startToLanguages();
		chooseLanguage(soundKey);
		return game;
	}

	/** Starts the program and waits for its language screen. */
	static MiniBoardGame startToLanguages() {
		MiniBoardGame game = start();
		waitFor(new Condition() {
			public boolean holds() {
				return MiniBoardGame.game.activeScreen instanceof LanguageScreen;
			}
		});
		return game;
	}

	/** Picks the highlighted language and answers the sound question with that key. */
	static void chooseLanguage(int soundKey) {
		press(FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return MiniBoardGame.game.popup != null && MiniBoardGame.game.popup.type == 1;
			}
		});
		press(soundKey);
		assertTrue(MiniBoardGame.game.state == MiniBoardGame.STATE_MENU && MiniBoardGame.game.popup == null);
	}

	static MiniBoardGame start() {
		return start(System.getProperty("jad"));
	}

	static MiniBoardGame start(String jad) {
		Headless.main(new String[] { "--resizableDevice", "240", String.valueOf(height), "--appclassloader", "system",
				"--propertiesjad", jad, "com.drarolix.AwBG.BoardGamesMidlet" });
		waitFor(new Condition() {
			public boolean holds() {
				return MiniBoardGame.game != null && MiniBoardGame.font != null;
			}
		});
		return MiniBoardGame.game;
	}

	/** Presses and releases a key, then gives the game loop time to handle it. */
	static void press(int keyCode) {
		((GameCanvas) Display.getDisplay(MiniBoardGame.game).getCurrent()).keyPressed(keyCode);
		sleep(250);
	}

	/** Opens the main menu entry at that row (the menu starts at its first row). */
	static void open(int row) {
		for (int i = 0; i < row; i++)
			press(DOWN);
		press(FIRE);
	}

	/** Leaves the open game through the in-game menu's last row (quit) and dialog 4. */
	static void quitGame() {
		press(SOFT_RIGHT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(4, MiniBoardGame.game.popup.type);
		press(FIRE);
		assertEquals(MiniBoardGame.STATE_MENU, MiniBoardGame.game.state);
		assertNull(MiniBoardGame.game.activeScreen);
	}

	/** Leaves a game that a failed test left open, the way dialog 4 does, so the next test starts at the menu. */
	static void leaveOpenGame() {
		MiniBoardGame game = MiniBoardGame.game;
		if (game.activeScreen != null) {
			game.popup = null;
			game.activeScreen.close();
			((java.util.Vector) field(game, "pendingQueue")).removeAllElements();
		}
	}

	/** A private field of the program, as the screen shows it. */
	static Object field(Object o, String name) {
		for (Class c = o.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitFor(Condition c) {
		for (int i = 0; i < 300 && !c.holds(); i++)
			sleep(50);
		assertTrue("timed out", c.holds());
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
