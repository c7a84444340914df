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
		MiniBoardGame game = startToMenu(1, SOFT_RIGHT);
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertNull(game.activeScreen);
		assertFalse(MiniBoardGame.audio.isRunning());
		assertTrue(game.isDemo());
		assertEquals(0x040C, MiniBoardGame.resources.language());
		assertEquals("Quitter", MiniBoardGame.getString(MiniBoardGame.MENU_EXIT));
	}
}
