/*
 * Checks that the game pauses while its canvas is hidden. While a Form is current, frameInterval
 * drops to 0 and the canvas paints white at the sample point. Once the canvas is back, one key
 * press restores the interval of 10 and the original colour, and the game is still at the menu.
 */
package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameCanvas;

public class PauseTest {
	/** The colour the canvas paints at (5, 310): the bottom bar while running. */
	static int paintedColour(GameCanvas canvas) {
		// Paints into an off-screen 240×320 image so one pixel can be read back. The alpha byte is
		// masked off so colours compare as plain RGB.
		Image image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 5, 310, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void aHiddenCanvasShowsTheResumeScreenUntilAKeyIsPressed() {
		MiniBoardGame game = startToMenu();
		Display display = Display.getDisplay(game);
		GameCanvas canvas = (GameCanvas) display.getCurrent();
		int running = paintedColour(canvas);
		assertTrue(running != 0xFFFFFF);

		// Replacing the canvas with a Form hides it. Each sleep gives the game loop time to notice
		// the change before the test checks anything.
		display.setCurrent(new Form("call"));
		sleep(300);
		assertEquals(0, ((Integer) field(game, "frameInterval")).intValue());
		assertEquals(0xFFFFFF, paintedColour(canvas));

		display.setCurrent(canvas);
		sleep(300);
		press(FIRE);
		assertEquals(10, ((Integer) field(game, "frameInterval")).intValue());
		assertEquals(running, paintedColour(canvas));
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
	}
}
