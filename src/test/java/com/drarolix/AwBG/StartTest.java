package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsThroughLanguageSplashAndSoundQuestionToTheMenu() {
		MiniBoardGame game = GameHost.startToMenu();
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertNull(game.activeScreen);
		assertTrue(game.isDemo());
		assertTrue(!MiniBoardGame.audio.isRunning());
	}
}
