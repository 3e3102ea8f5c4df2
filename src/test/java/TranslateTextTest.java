import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Typed text comes back translated into the chosen language; blank text asks for nothing. */
public class TranslateTextTest {

	@Test
	public void typedTextIsTranslatedAndBlankTextIsNotSent() throws Exception {
		Phone.startOnMainScreen(TranslateTextTest.class);
		Phone.type("hello world");
		Phone.waitFor("the translation", () -> "[ru] hello world".equals(TranslateCanvas.translatedText));
		assertSame(Main.canv, Phone.current());
		Phone.paint();

		Phone.type("   ");
		assertTrue("the editor stays", Phone.current() instanceof TextBox);
		// uiStrings[1] names the command that leaves the editor when the text is only spaces.
		Phone.command(TranslateCanvas.uiStrings[1]);
		Phone.waitFor("the main screen", () -> Phone.current() == Main.canv);
		// The single request is the earlier "hello world", so the blank text was never sent and
		// the old translation stays.
		assertEquals(1, Phone.requests.size());
		assertEquals("[ru] hello world", TranslateCanvas.translatedText);
	}
}
