import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Job 8: an opened .txt file's text becomes the source and is translated; an empty file changes nothing. */
public class OpenFileTest {

	private static Object selected() {
		return Phone.field(Phone.current(), "selectedIndex");
	}

	/** Opens Menu -> File, then the root c/, then the entry at that index. */
	private static void open(int entry) throws InterruptedException {
		Phone.key(Phone.SOFT_LEFT, "the menu", () -> Phone.field(Main.canv, "menuOpen").equals(1));
		Phone.key(Phone.FIRE, "the file browser", () -> Phone.current() instanceof FileBrowser);
		Phone.paint();
		Phone.key(Phone.DOWN, "the root c/", () -> selected().equals(1));
		Phone.key(Phone.FIRE, "the folder c/", () -> Phone.field(Phone.current(), "currentDir").equals("c/"));
		for (int i = 1; i <= entry; i++) {
			final int next = i;
			Phone.key(Phone.DOWN, "entry " + i, () -> selected().equals(next));
		}
		Phone.key(Phone.FIRE, "the main screen", () -> Phone.current() == Main.canv);
	}

	@Test
	public void aFilesTextIsTranslatedAndAnEmptyFileChangesNothing() throws Exception {
		Phone.startOnMainScreen(OpenFileTest.class);
		File c = new File(Phone.home, ".microemulator/filesystem/c");
		c.mkdirs();
		Files.write(new File(c, "empty.txt").toPath(), new byte[0]);
		Files.write(new File(c, "note.txt").toPath(), "добрый день".getBytes(StandardCharsets.UTF_8));

		open(2);
		Phone.waitFor("the translation", () -> "[ru] добрый день".equals(TranslateCanvas.translatedText));
		assertEquals("добрый день", TranslateCanvas.sourceText);

		open(1);
		Phone.paint();
		assertEquals("добрый день", TranslateCanvas.sourceText);
		assertEquals("[ru] добрый день", TranslateCanvas.translatedText);
	}
}
