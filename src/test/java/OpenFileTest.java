/*
 * Drives the file browser on the emulator's file system, whose root c/ is a folder under the test
 * class's home. browse opens the browser from Menu entry 1, and go walks a path: it presses down
 * until each name is selected, then fires on it. A name ending in / is a folder to be listed; any
 * other name is a file, which closes the browser. fire waits for either outcome, so each step
 * starts on a settled screen.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An opened .txt file's text becomes the source and is translated; an empty file changes
 * nothing. The list shows folders before .txt files, each sorted; ".." goes up, and at the roots out.
 */
public class OpenFileTest {

	private static File c;

	@BeforeClass
	public static void start() throws Exception {
		Phone.startOnMainScreen(OpenFileTest.class);
		c = new File(Phone.home, ".microemulator/filesystem/c");
		c.mkdirs();
	}

	private static Vector entries() {
		return (Vector) Phone.field(Phone.current(), "entries");
	}

	private static String selected() {
		return ((TextUtil) entries().elementAt((Integer) Phone.field(Phone.current(), "selectedIndex"))).label;
	}

	private static Object folder() {
		return Phone.field(Phone.current(), "currentDir");
	}

	/** Fires on the selected entry and waits until the browser has left, or has listed another folder. */
	private static void fire(final String to) throws InterruptedException {
		final Object browser = Phone.current();
		// A file returns to the main screen. A folder counts as entered once currentDir is the new
		// path and the browser no longer holds the fire press.
		Phone.key(Phone.FIRE, to, () -> Phone.current() == Main.canv || Phone.field(browser, "currentDir").equals(to) && !(Boolean) Phone.field(browser, "firePressed"));
	}

	/** Menu -> File, then down to each entry in turn and fire on it. */
	private static void browse(String... path) throws InterruptedException {
		Phone.menu(1, "the file browser", () -> Phone.current() instanceof FileBrowser);
		Phone.paint();
		go(path);
	}

	private static void go(String... path) throws InterruptedException {
		for (final String name : path) {
			while (!selected().equals(name)) {
				final String was = selected();
				Phone.key(Phone.DOWN, "the next entry", () -> !selected().equals(was));
			}
			// At the root / a folder's path is its bare name, as in c/; deeper down the name is
			// appended, so c/ then list/ gives c/list/.
			fire(!name.endsWith("/") ? "the main screen" : "/".equals(folder()) ? name : folder() + name);
		}
	}

	@Test
	public void aFilesTextIsTranslatedAndAnEmptyFileChangesNothing() throws Exception {
		Files.write(new File(c, "empty.txt").toPath(), new byte[0]);
		Files.write(new File(c, "note.txt").toPath(), "добрый день".getBytes(StandardCharsets.UTF_8));

		browse("c/", "note.txt");
		Phone.waitFor("the translation", () -> "[ru] добрый день".equals(TranslateCanvas.translatedText));
		assertEquals("добрый день", TranslateCanvas.sourceText);

		// An empty file gives no text, so the source and the translation stay as they were.
		browse("c/", "empty.txt");
		Phone.paint();
		assertEquals("добрый день", TranslateCanvas.sourceText);
		assertEquals("[ru] добрый день", TranslateCanvas.translatedText);
	}

	@Test
	public void foldersComeBeforeTextFilesEachSortedAndDotDotGoesUpThenOut() throws Exception {
		File list = new File(c, "list");
		new File(list, "zeta/inner").mkdirs();
		new File(list, "alpha").mkdirs();
		new File(list, "mid").mkdirs();
		Files.write(new File(list, "b.txt").toPath(), new byte[0]);
		Files.write(new File(list, "a.txt").toPath(), new byte[0]);
		Files.write(new File(list, "picture.png").toPath(), new byte[0]);

		browse("c/", "list/");
		StringBuffer labels = new StringBuffer();
		for (Object entry : entries()) {
			labels.append(((TextUtil) entry).label).append(' ');
		}
		// The .png is not listed. The .. entry comes first, then the folders, then the .txt files,
		// each group in name order even though they were made out of order.
		assertEquals(".. alpha/ mid/ zeta/ a.txt b.txt ", labels.toString());

		go("zeta/", "inner/");
		assertEquals("c/list/zeta/inner/", folder());
		// From c/list/zeta/inner/ each .. goes one folder up, reaching / after c/. The fire after
		// the loop, at /, leaves the browser.
		for (String up : new String[] {"c/list/zeta/", "c/list/", "c/", "/"}) {
			Phone.key(Phone.UP, "..", () -> selected().equals(".."));
			fire(up);
		}
		fire("the main screen");
	}

	@Test
	public void theListFollowsTheDraggedScrollbar() throws Exception {
		File many = new File(c, "many");
		many.mkdirs();
		for (int i = 10; i < 40; i++) {
			Files.write(new File(many, i + ".txt").toPath(), new byte[0]);
		}
		browse("c/", "many/");
		Phone.paint();
		FileBrowser browser = (FileBrowser) Phone.current();
		int x = browser.getWidth() - 5;
		// Scrollbar pixels per row: the track less the thumb, over the rows beyond one screen. The
		// 30 files plus .. make 31 entries.
		int step = (browser.getHeight() - 52 - (Integer) Phone.field(browser, "scrollbarHeight")) / (entries().size() - (Integer) Phone.field(browser, "maxItems"));
		Phone.display().pointerPressed(x, 30);
		Phone.display().pointerDragged(x, 30 + 2 * step);
		Phone.display().pointerReleased(x, 30 + 2 * step);
		Phone.waitFor("two rows scrolled", () -> Phone.field(browser, "scrollOffset").equals(2));
		Phone.key(Phone.SOFT_RIGHT, "the main screen", () -> Phone.current() == Main.canv);
	}
}
