/*
 * Starts at the language list and picks the fourth entry with three DOWNs; the select label
 * already appears in the highlighted language. Choosing it leads through the splash and sound
 * question to the menu, with sound off, demo mode on, and menu strings in that language.
 */
package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsThroughLanguageSplashAndSoundQuestionToTheMenuInTheChosenLanguage() {
		MiniBoardGame game = startToLanguages();
		for (int i = 0; i < 3; i++)
			press(DOWN);
		assertEquals("the highlighted language's own select label", "Scegli", ((String[]) field(game, "messages"))[0]);
		chooseLanguage(SOFT_RIGHT);
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertNull(game.activeScreen);
		assertFalse(MiniBoardGame.audio.isRunning());
		assertTrue(game.isDemo());
		assertEquals(0x0410, MiniBoardGame.resources.language());
		assertEquals("Esci", MiniBoardGame.getString(MiniBoardGame.MENU_EXIT));
	}
}
