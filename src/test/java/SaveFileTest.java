/*
 * Saves the translation through the file browser's name box in folder c/ and checks the file on
 * disk. A new name writes the translation's UTF-8 bytes. A name already in use leaves that file
 * alone and asks again under uiStrings[25]. An empty name keeps the name box open and writes
 * nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The translation is saved as <folder>/<name>.txt in UTF-8; a file of that name and an empty name write nothing, and the name box stays. */
public class SaveFileTest {

	/** Menu -> File, the root c/, then soft left or a tap on the bar's left third for the name box. */
	private static void nameBox(boolean byTouch) throws InterruptedException {
		Phone.menu(1, "the file browser", () -> Phone.current() instanceof FileBrowser);
		// Row 0 is .., so one step down selects the first root, c/.
		Phone.key(Phone.DOWN, "the root c/", () -> Phone.field(Phone.current(), "selectedIndex").equals(1));
		Phone.key(Phone.FIRE, "the folder c/", () -> Phone.field(Phone.current(), "currentDir").equals("c/"));
		Phone.paint();
		if (byTouch) {
			// Five pixels in from the bottom-left corner lands in the bar's left third, which does
			// the same as soft left.
			Phone.tap(5, Phone.current().getHeight() - 5);
			Phone.waitFor("the name box", () -> Phone.current() instanceof TextBox);
		} else {
			Phone.key(Phone.SOFT_LEFT, "the name box", () -> Phone.current() instanceof TextBox);
		}
	}

	private static void save(String name) {
		((TextBox) Phone.current()).setString(name);
		Phone.command(TranslateCanvas.uiStrings[0]);
	}

	@Test
	public void theTranslationIsSavedOnceUnderItsName() throws Exception {
		Phone.startOnMainScreen(SaveFileTest.class);
		File c = new File(Phone.home, ".microemulator/filesystem/c");
		c.mkdirs();
		// The home folder stays on disk, so a file left by an earlier run would make this save
		// refuse the name.
		new File(c, "новый.txt").delete();
		Files.write(new File(c, "kept.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		Phone.type("привет");
		Phone.waitFor("the translation", () -> "[ru] привет".equals(TranslateCanvas.translatedText));

		nameBox(false);
		save("новый");
		Phone.waitFor("the main screen", () -> Phone.current() == Main.canv);
		assertArrayEquals("[ru] привет".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(c, "новый.txt").toPath()));

		nameBox(true);
		save("kept");
		Phone.waitFor("the name box asking again", () -> Phone.current() instanceof TextBox && TranslateCanvas.uiStrings[25].equals(((TextBox) Phone.current()).getTitle()));
		assertEquals("old", new String(Files.readAllBytes(new File(c, "kept.txt").toPath()), StandardCharsets.UTF_8));
		// Back on the asking box returns to the browser, and soft right from there returns to the
		// main screen.
		Phone.command(TranslateCanvas.uiStrings[1]);
		Phone.waitFor("the file browser", () -> Phone.current() instanceof FileBrowser);
		Phone.key(Phone.SOFT_RIGHT, "the main screen", () -> Phone.current() == Main.canv);

		nameBox(false);
		save("");
		assertTrue("the name box stays", Phone.current() instanceof TextBox);
		// Only новый.txt and kept.txt are in c/, so the empty name wrote nothing.
		assertEquals(2, c.list().length);
	}
}
