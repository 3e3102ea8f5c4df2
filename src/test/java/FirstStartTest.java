/*
 * Starts without the main-screen shortcut, so the first screen is the interface language choice.
 * It picks the second entry, English, and checks everything that choice changes: the saved record,
 * the interface strings, the language names and the language list's labels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The first start asks for the interface language, saves it, and a later start skips it. */
public class FirstStartTest {

	@Test
	public void choosingEnglishIsSavedAndSkipsTheChoiceLater() throws Exception {
		Phone.start(FirstStartTest.class);
		final TranslateCanvas canvas = Main.canv;
		assertTrue("the first screen is the language choice", (Boolean) Phone.field(canvas, "inLanguageMenu"));
		Phone.paint();

		Phone.key(Phone.DOWN, "English chosen", () -> ((Integer) Phone.field(canvas, "languageChoice")) == 1);
		Phone.key(Phone.FIRE, "the choice applied", () -> !(Boolean) Phone.field(canvas, "inLanguageMenu"));

		// The saved record is the single byte of languageChoice, here 1.
		RecordStore store = RecordStore.openRecordStore("GTSet".hashCode() + "", false);
		assertArrayEquals(new byte[] {1}, store.getRecord(1));
		store.closeRecordStore();
		assertEquals("Exit", TranslateCanvas.uiStrings[7]);
		assertEquals("English", TranslateCanvas.displayLanguageNames[3]);
		assertEquals("English", ((TextCodec) ((Vector) Phone.field(Main.translator, "items")).elementAt(3)).labels[0]);
		Phone.paint();

		// A new canvas reads the saved record, so it opens outside the language choice.
		assertFalse("a later start skips the choice", (Boolean) Phone.field(new TranslateCanvas(), "inLanguageMenu"));
	}
}
