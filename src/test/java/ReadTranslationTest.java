/*
 * Checks that firing on the lower box, focus index 4, opens the full translation in a TextBox, and
 * that the Back command, uiStrings[1], returns to the main screen.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The lower box opens the whole translation in a TextBox, also one longer than the box; Back returns. */
public class ReadTranslationTest {

	@Test
	public void theTranslationOpensWholeAndBackReturns() throws Exception {
		Phone.startOnMainScreen(ReadTranslationTest.class);
		String text = "a long text that the lower box cannot show in full on so small a screen, so it is cut";
		Phone.type(text);
		Phone.waitFor("the translation", () -> ("[ru] " + text).equals(TranslateCanvas.translatedText));
		Phone.focus(4);
		Phone.key(Phone.FIRE, "the translation's TextBox", () -> Phone.current() instanceof TextBox);
		assertEquals("[ru] " + text, ((TextBox) Phone.current()).getString());
		Phone.command(TranslateCanvas.uiStrings[1]);
		Phone.waitFor("the main screen", () -> Phone.current() == Main.canv);

		// Twelve copies of the 85-character text make exactly 1020 characters, so the substring
		// keeps them all and the translation to check is 1025 characters long.
		String longText = text.repeat(12).substring(0, 1020);
		Phone.type(longText);
		Phone.waitFor("the long translation", () -> ("[ru] " + longText).equals(TranslateCanvas.translatedText));
		Phone.focus(4);
		Phone.key(Phone.FIRE, "the long translation's TextBox", () -> Phone.current() instanceof TextBox);
		assertEquals("[ru] " + longText, ((TextBox) Phone.current()).getString());
	}
}
