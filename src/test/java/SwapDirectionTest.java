/*
 * Swaps the language pair twice, by a tap at the screen's middle and by Menu entry 2. Each time it
 * checks that the indexes swap and that the text is translated again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The arrow and Menu -> Change direction each swap the pair and translate again. */
public class SwapDirectionTest {

	@Test
	public void theArrowAndTheMenuSwapThePair() throws Exception {
		Phone.startOnMainScreen(SwapDirectionTest.class);
		Phone.type("hello");
		Phone.waitFor("the translation", () -> "[ru] hello".equals(TranslateCanvas.translatedText));
		Phone.paint();

		// A tap at the middle hits the arrow and turns English to Russian into Russian to English.
		Phone.tap(Main.canv.getWidth() / 2, Main.canv.getHeight() / 2);
		Phone.waitFor("English from Russian", () -> "[en] hello".equals(TranslateCanvas.translatedText));
		assertEquals(41, TranslateCanvas.sourceLang);
		assertEquals(3, TranslateCanvas.targetLang);

		Phone.menu(2, "the menu closed", () -> Phone.field(Main.canv, "menuOpen").equals(0));
		Phone.waitFor("Russian from English", () -> "[ru] hello".equals(TranslateCanvas.translatedText));
		assertEquals(3, TranslateCanvas.sourceLang);
		assertEquals(41, TranslateCanvas.targetLang);
	}
}
