package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu on a screen with room for more rows than it has items. */
public class TallMenuTest {
	@Test
	public void allItemsShowWithoutScrollingAndTheMenuDraws() {
		height = 500;
		MiniBoardGame game = startToMenu();
		for (int i = 0; i < 9; i++)
			press(DOWN);
		assertEquals(9, ((Integer) field(game, "selectedIndex")).intValue());
		assertEquals(0, ((Integer) field(game, "scrollOffset")).intValue());
		game.draw();
	}
}
