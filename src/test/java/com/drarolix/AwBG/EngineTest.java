/*
 * Runs against the started program to check its data as the game reads it. It checks the five
 * string tables against the English source file, lookups by type and id, the sprite banks'
 * lifetime, line breaking and TextUtil, and a record store round trip. The Resources singleton is
 * shared with the running game, so the language test switches back to English when it ends.
 */
package com.drarolix.AwBG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Board;
import unnamed.GameWorld;
import unnamed.MoveResult;
import unnamed.Rect;
import unnamed.Resources;
import unnamed.SpriteBank;
import unnamed.Status;
import unnamed.TextUtil;

/** The engine's rules as the running program uses them: resources, strings, sprites, text, saved data. */
public class EngineTest {
	/**
	 * Language ids as setLocale takes them; each is also the id of that language's aSTR table.
	 */
	static final int[] LANGUAGES = { 0x0409, 0x040C, 0x0407, 0x0410, 0x040A };

	@BeforeClass
	public static void start() {
		// Waits until the game and its font exist, so every resource is loaded before a test reads
		// it.
		GameHost.start();
	}

	/** Ids of the English source file. */
	static Vector englishIds() throws Exception {
		Vector ids = new Vector();
		// The path is relative, so the test must run from the project root; each line holds the
		// id, a tab, then the text.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("src/main/pdb/en.txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;)
			if (line.length() > 0 && !line.startsWith("#"))
				ids.addElement(Integer.valueOf(line.substring(0, line.indexOf('\t'))));
		in.close();
		return ids;
	}

	@Test
	public void everyLanguageHoldsEveryEnglishStringInItsOwnWords() throws Exception {
		Vector ids = englishIds();
		// Makes sure a missing or misread file cannot let the loop below pass with nothing to
		// check.
		assertTrue(ids.size() > 100);
		Resources r = Resources.get();
		for (int l = 0; l < LANGUAGES.length; l++) {
			r.setLocale(1, LANGUAGES[l]);
			assertEquals(LANGUAGES[l], r.language());
			for (int i = 0; i < ids.size(); i++) {
				int id = ((Integer) ids.elementAt(i)).intValue();
				// getString turns a missing id into an empty string, so an empty value here means
				// the table lacks that id.
				assertFalse("string " + id + " of language " + Integer.toHexString(LANGUAGES[l]), r.getString(id).value().length() == 0);
			}
		}
		r.setLocale(1, 0x0409);
		String english = r.getString(1103).value();
		r.setLocale(1, 0x0407);
		// String 1103 must differ from the English text, which shows the German table is
		// translated and not a copy.
		assertFalse(english.equals(r.getString(1103).value()));
		assertEquals("", r.getString(9999).value());
		// Resources is shared, so later tests and the game get English back.
		r.setLocale(1, 0x0409);
	}

	@Test
	public void resourcesAreFoundByTypeAndIdAndMissingOnesAreNull() {
		Resources r = Resources.get();
		// Entries are keyed by type plus id as a string, so this looks up "aFNT0".
		assertNotNull(r.findResource("aFNT", 0));
		assertNull(r.findResource("aFNT", 1));
		assertNull(r.findResource("aXXX", 0));

		GameWorld background = new GameWorld();
		assertSame(MoveResult.SUCCESS, background.load(r.findResource("aPLN", 0).data));
		assertEquals(240, background.width());

		for (int id = 4000; id <= 4004; id++) {
			Board sound = new Board();
			assertSame(MoveResult.SUCCESS, sound.load(id));
			assertEquals("audio/x-wav", sound.getContentType());
			// Each sound is WAV data, which opens with the "RIFF" tag; 4005 has no entry, so its
			// load fails.
			assertEquals("RIFF", new String(sound.getData(), 0, 4));
		}
		assertTrue(new Board().load(4005).failed());
	}

	@Test
	public void aSpriteTheCodeDrawsIsFoundWithItsSizeUntilItsBankIsReleased() {
		assertEquals(240, SpriteBank.get(5).getWidth());
		assertEquals(MiniBoardGame.barHeight, SpriteBank.get(5).getHeight());
		SpriteBank bank = MiniBoardGame.loadSpriteBank(3);
		assertNotNull(bank);
		assertNull(MiniBoardGame.loadSpriteBank(7));
		// release drops only the ids bank 3 registered, so sprite 5 stays.
		bank.release();
		assertNotNull(SpriteBank.get(5));
	}

	@Test
	public void textWrapsAtSpacesAndLineBreaks() {
		unnamed.BitmapFont font = MiniBoardGame.font;
		String s = "one two three\nfour";
		int width = font.stringWidth("one two");
		// From offset 8, with room to spare, the break falls at the newline after "three"; a word
		// wider than the width still yields one character, so each line moves on.
		assertEquals("one two".length(), font.breakLine(s, 0, width, false));
		assertEquals("three".length(), font.breakLine(s, 8, 1000, false));
		assertEquals(1, font.breakLine("wide", 0, 1, false));
		Rect r = new Rect();
		font.layout(s, width, r);
		assertEquals(3 * font.getHeight(), r.size.height);
		assertEquals("x y x", TextUtil.replace("#p y #p", "#p", "x"));
		// The empty piece between the two commas counts: "en-GB", "", "fr-FR".
		assertEquals(3, TextUtil.split("en-GB,,fr-FR", ",").length);
	}

	@Test
	public void savedDataComesBackFromTheRecordStore() throws Exception {
		assertNull(Status.openInput("roundtrip"));
		for (int value = 1; value <= 2; value++) {
			OutputStream out = Status.openOutput("roundtrip");
			new DataOutputStream(out).writeInt(value);
			// The second save overwrites record 1 with setRecord, so reading it back gives 2 and
			// not 1.
			Status.closeOutput(out, false);
		}
		InputStream in = Status.openInput("roundtrip");
		assertEquals(2, new DataInputStream(in).readInt());
		Status.closeInput(in);
	}
}
