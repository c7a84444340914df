package com.drarolix.AwBG;

import static com.drarolix.AwBG.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import unnamed.SoundSource;

public class SoundTest {
	@Test
	public void yesToTheSoundQuestionTurnsTheEffectsOn() throws Exception {
		MiniBoardGame game = startToMenu(FIRE);
		assertEquals(MiniBoardGame.STATE_MENU, game.state);
		assertTrue(MiniBoardGame.audio.isRunning());

		// The effects are loaded from the resources in a form that MMAPI's sampled audio plays
		// (this machine has no audio device, so Manager.createPlayer itself cannot open a line).
		SoundSource[] sounds = (SoundSource[]) field(game, "sounds");
		for (int i = 0; i < 5; i++) {
			assertEquals(4000 + i, sounds[i].getId());
			assertEquals("audio/x-wav", sounds[i].getContentType());
			assertNotNull(AudioSystem.getAudioInputStream(new ByteArrayInputStream(sounds[i].getData())));
		}
	}
}
