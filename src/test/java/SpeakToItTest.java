/*
 * Writes text into the file Phone gave the emulator as its microphone, then records with pound,
 * fire and fire. Checks that the text becomes the source and is translated to Russian.
 */
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** What the microphone hears becomes the source and is translated. */
public class SpeakToItTest {

	@Test
	public void theRecognisedTextIsTranslated() throws Exception {
		Phone.startOnMainScreen(SpeakToItTest.class);
		Files.write(Paths.get(System.getProperty("microphone.file")), "good night".getBytes(StandardCharsets.UTF_8));
		Phone.key(Phone.POUND, "the microphone dialog", () -> Phone.field(Main.canv, "speechDialogOpen").equals(1));
		Phone.paint();
		Phone.key(Phone.FIRE, "recording", () -> (Boolean) Phone.field(Main.canv, "recording"));
		// The second fire stops the recording and closes the dialog.
		Phone.key(Phone.FIRE, "recording stopped", () -> Phone.field(Main.canv, "speechDialogOpen").equals(0));
		Phone.waitFor("the translation", () -> "[ru] good night".equals(TranslateCanvas.translatedText));
		assertEquals("good night", TranslateCanvas.sourceText);
	}
}
