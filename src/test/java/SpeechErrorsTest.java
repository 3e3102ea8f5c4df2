/*
 * Makes the server answer 503 to the speech request and checks that the error shows in place of
 * the translation. It then restores the normal handler and checks that speaking the same text
 * makes a new request that reaches the speaker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The error path of speech: a failed request is shown, and the same text asked for again is requested again. */
public class SpeechErrorsTest {

	private static void speakOriginal() throws InterruptedException {
		Phone.key(Phone.STAR, "the speak menu", () -> Phone.field(Main.canv, "optionsOpen").equals(1));
		Phone.key(Phone.FIRE, "Original chosen", () -> Phone.field(Main.canv, "optionsOpen").equals(0));
		Phone.paint();
	}

	@Test
	public void aFailedSpeechRequestIsMadeAgain() throws Exception {
		Phone.startOnMainScreen(SpeechErrorsTest.class);
		File speaker = new File(System.getProperty("speaker.file"));
		// Deleted first, so a non-empty file later proves a new write.
		speaker.delete();
		Phone.type("good morning");
		Phone.waitFor("the translation", () -> "[ru] good morning".equals(TranslateCanvas.translatedText));
		Phone.service = exchange -> {
			try {
				Thread.sleep(300); // a phone network's round trip, as the stand-in's
			} catch (InterruptedException e) {
			}
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		};
		speakOriginal();
		Phone.waitFor("the error shown", () -> TranslateCanvas.running && !"[ru] good morning".equals(TranslateCanvas.translatedText));
		assertTrue(TranslateCanvas.translatedText, TranslateCanvas.translatedText.contains("503"));

		Phone.service = new StandInServer();
		speakOriginal();
		Phone.waitFor("the speaker playing", () -> speaker.length() > 0);
		// One translation, the failed speech request and the repeated one.
		assertEquals("one translation and two speech requests", 3, Phone.requests.size());
	}
}
