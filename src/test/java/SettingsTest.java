/*
 * Switches the interface language through Menu entry 4, first to English and then back to Russian.
 * After each choice it checks the saved byte, the Exit label in uiStrings, English's name in
 * displayLanguageNames and the language list's row-3 label, all of which follow the choice.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Settings switches the interface language both ways, with the language names and list, and saves it. */
public class SettingsTest {

	private static boolean choosing() {
		return (Boolean) Phone.field(Main.canv, "inLanguageMenu");
	}

	private static void assertLanguage(byte saved, String exit, String english) throws Exception {
		// The store's one record holds languageChoice as a single byte: 1 for English, 0 for
		// Russian.
		RecordStore store = RecordStore.openRecordStore("GTSet".hashCode() + "", false);
		assertArrayEquals(new byte[] {saved}, store.getRecord(1));
		store.closeRecordStore();
		assertEquals(exit, TranslateCanvas.uiStrings[7]);
		assertEquals(english, TranslateCanvas.displayLanguageNames[3]);
		assertEquals(english, ((TextCodec) ((Vector) Phone.field(Main.translator, "items")).elementAt(3)).labels[0]);
	}

	@Test
	public void settingsSwitchesTheInterfaceLanguage() throws Exception {
		Phone.startOnMainScreen(SettingsTest.class);
		Phone.menu(4, "the language choice", SettingsTest::choosing);
		Phone.paint();
		Phone.key(Phone.DOWN, "English", () -> Phone.field(Main.canv, "languageChoice").equals(1));
		Phone.key(Phone.FIRE, "the main screen", () -> !choosing());
		assertLanguage((byte) 1, "Exit", "English");
		Phone.paint();

		Phone.menu(4, "the language choice", SettingsTest::choosing);
		// Russian is the entry above English, so one step up moves from entry 1 to 0.
		Phone.key(Phone.UP, "Russian", () -> Phone.field(Main.canv, "languageChoice").equals(0));
		Phone.key(Phone.FIRE, "the main screen", () -> !choosing());
		assertLanguage((byte) 0, "Выход", "Английский");
	}
}
