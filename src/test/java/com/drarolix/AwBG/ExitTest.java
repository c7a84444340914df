/*
 * Confirms exit from menu row 9 through dialog 3 into the outro and checks that the quit flag
 * comes only after about five seconds. It then checks that the demo build wrote no saved data.
 */
package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Status;

public class ExitTest {
	@Test
	public void exitIsConfirmedShowsTheOutroAndQuitsAfterFiveSecondsWithoutSavingTheDemo() throws Exception {
		final MiniBoardGame game = startToMenu();
		// Changes a statistic, so a save would have data to write.
		game.gamesPlayed[1] = 2;
		open(9);
		assertEquals(3, game.popup.type);
		press(FIRE);
		assertEquals(MiniBoardGame.STATE_OUTRO, game.state);
		assertFalse(((Boolean) field(game, "quitRequested")).booleanValue());
		sleep(4000);
		assertFalse(((Boolean) field(game, "quitRequested")).booleanValue());
		waitFor(new Condition() {
			public boolean holds() {
				return ((Boolean) field(game, "quitRequested")).booleanValue();
			}
		});
		// Leaves time for the quit path to finish before looking for a store.
		sleep(500);
		assertTrue(game.isDemo());
		assertNull(Status.openInput("miniboardgames"));
	}
}
