/*
 * Speaks the original text with star, then fire on the first entry. With no text yet, nothing is
 * requested. After a translation, the speaker file must receive exactly the WAV that espeak-ng
 * makes of the same text with the English voice, and only two requests reach the server.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The text goes to the speech service in its language and the speaker gets the WAV; no text asks for nothing. */
public class SpeakTest {

	private static Object options() {
		return Phone.field(Main.canv, "optionsOpen");
	}

	private static void speakOriginal() throws InterruptedException {
		Phone.key(Phone.STAR, "the speak menu", () -> options().equals(1));
		Phone.key(Phone.FIRE, "Original chosen", () -> options().equals(0));
		Phone.paint();
	}

	@Test
	public void theOriginalIsSpokenInItsLanguage() throws Exception {
		Phone.startOnMainScreen(SpeakTest.class);
		speakOriginal();
		// Speaking with no text leaves no request behind, which the count at the end checks.
		Phone.waitFor("the main screen live", () -> TranslateCanvas.running);

		Phone.type("good morning");
		Phone.waitFor("the translation", () -> "[ru] good morning".equals(TranslateCanvas.translatedText));
		speakOriginal();
		Process espeak = new ProcessBuilder("espeak-ng", "-v", "en", "--stdout").start();
		try (OutputStream in = espeak.getOutputStream()) {
			in.write("good morning".getBytes(StandardCharsets.UTF_8));
		}
		byte[] wav = espeak.getInputStream().readAllBytes();
		File speaker = new File(System.getProperty("speaker.file"));
		Phone.waitFor("the speaker playing the WAV", () -> speaker.exists() && Arrays.equals(wav, read(speaker)));
		assertEquals("one translation and one speech request", 2, Phone.requests.size());
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			// A file that is absent or still being written reads as null, so the wait goes on.
			return null;
		}
	}
}
