import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * After translations in a row each key acts once: a request stops the main screen's key loop and
 * its answer starts a new one, and the old loop has left by then.
 */
public class KeysAfterTranslationsTest {

	@Test
	public void downAndSoftLeftActOnceAfterFiveTranslations() throws Exception {
		Phone.startOnMainScreen(KeysAfterTranslationsTest.class);
		Phone.type("text");
		for (int i = 1; i <= 5; i++) {
			final String translation = (i % 2 == 1 ? "[ru]" : "[en]") + " text";
			Phone.waitFor("translation " + i, () -> translation.equals(TranslateCanvas.translatedText));
			Phone.waitFor("one key loop after translation " + i, () -> keyLoops() == 1);
			if (i < 5) {
				Phone.menu(2, "the direction changed", () -> Phone.field(Main.canv, "menuOpen").equals(0));
			}
		}
		Phone.key(Phone.DOWN, "the focus moved", () -> !Phone.field(Main.canv, "selectedIndex").equals(1));
		assertEquals(2, Phone.field(Main.canv, "selectedIndex"));
		Phone.key(Phone.SOFT_LEFT, "the menu open", () -> Phone.field(Main.canv, "menuOpen").equals(1));
		assertEquals(1, Phone.field(Main.canv, "menuOpen"));
	}

	/** The threads in the main screen's key loop. */
	private static int keyLoops() {
		int loops = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals("TranslateCanvas") && frame.getMethodName().equals("run")) {
					loops++;
				}
			}
		}
		return loops;
	}
}
