/*
 * Opens the language list from the main screen's source (2) and target (3) boxes. The list has 30
 * rows in two columns, and an index is row + 30 × column, so English 3 is row 3 on the left and
 * Russian 41 is row 11 on the right. Keys or a tap select a cell. Fire, a second tap or a tap at
 * the bottom middle applies it, and soft right or a tap at the bottom right cancels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The source and target lists by keys and by touch, and the list's index both ways. */
public class LanguageListTest {

	private static Translator list;

	@BeforeClass
	public static void start() throws Exception {
		// One translation first, so that a later language change shows up as a new translation, as
		// with [sr] below.
		Phone.startOnMainScreen(LanguageListTest.class);
		list = Main.translator;
		Phone.type("hello");
		Phone.waitFor("the translation", () -> "[ru] hello".equals(TranslateCanvas.translatedText));
	}

	@Before
	public void englishToRussian() {
		// Reset before each test, because the tests apply changes to these shared static fields.
		TranslateCanvas.sourceLang = 3;
		TranslateCanvas.targetLang = 41;
	}

	private static int row() {
		return (Integer) Phone.field(list, "selectedIndex");
	}

	private static int column() {
		return (Integer) Phone.field(list, "selectedColumn");
	}

	/** Focuses the source (2) or target (3) box and fires it; the list shows with the current language selected. */
	private static void open(int box) throws InterruptedException {
		Phone.focus(box);
		Phone.key(Phone.FIRE, "the language list", () -> Phone.current() == list);
		Phone.paint();
	}

	/** Waits for the main screen and its loop after the list has closed. */
	private static void backOnMainScreen() throws InterruptedException {
		Phone.waitFor("the main screen", () -> Phone.current() == Main.canv && TranslateCanvas.running);
	}

	@Test
	public void keysMoveApplyAndCancel() throws Exception {
		open(3);
		// Row 11 of the right column is 41, so one row down gives 42.
		Phone.key(Phone.DOWN, "Serbian", () -> row() == 12);
		Phone.key(Phone.FIRE, "applied", () -> Phone.current() == Main.canv);
		backOnMainScreen();
		assertEquals(42, TranslateCanvas.targetLang);
		Phone.waitFor("translated again", () -> "[sr] hello".equals(TranslateCanvas.translatedText));

		open(2);
		// From English at row 3, right gives 33, up gives 32 and left gives 2, the index asserted
		// below.
		Phone.key(Phone.RIGHT, "Malay", () -> column() == 1);
		Phone.key(Phone.UP, "Macedonian", () -> row() == 2);
		Phone.key(Phone.LEFT, "Albanian", () -> column() == 0);
		Phone.key(Phone.FIRE, "applied", () -> Phone.current() == Main.canv);
		backOnMainScreen();
		assertEquals(2, TranslateCanvas.sourceLang);

		open(2);
		Phone.key(Phone.DOWN, "Arabic", () -> row() == 3);
		Phone.key(Phone.SOFT_RIGHT, "cancelled", () -> Phone.current() == Main.canv);
		backOnMainScreen();
		assertEquals(2, TranslateCanvas.sourceLang);
	}

	@Test
	public void touchAppliesByASecondTapOrTheMiddleAndCancelsOnTheRight() throws Exception {
		int width = list.getWidth();
		int height = list.getHeight();
		int rows = (Integer) Phone.field(list, "visibleRows");
		int columnWidth = (Integer) Phone.field(list, "columnWidth");
		// The y of the first visible row's middle: rows are 22 pixels high and centred in the
		// height less 52, below a 26-pixel top, plus half a row. For example, 320 pixels high with
		// 12 rows gives (320 - 52 - 264) / 2 + 37 = 39.
		int top = (height - 52 - 22 * rows) / 2 + 26 + 11;

		open(2);
		// The first tap on row 1 only selects it; the same tap again applies it.
		Phone.tap(10, top + 22);
		Phone.waitFor("Azerbaijani selected", () -> row() == 1);
		assertSame(list, Phone.current());
		Phone.tap(10, top + 22);
		backOnMainScreen();
		assertEquals(1, TranslateCanvas.sourceLang);

		open(3);
		int offset = (Integer) Phone.field(list, "scrollOffset");
		Phone.tap(columnWidth + 10, top);
		Phone.waitFor("the top row's right cell", () -> row() == offset && column() == 1);
		// The bottom middle applies the selected cell, the top row's right column, which gives
		// offset + 30.
		Phone.tap(width / 2, height - 5);
		backOnMainScreen();
		assertEquals(offset + 30, TranslateCanvas.targetLang);

		open(2);
		Phone.tap(10, top);
		Phone.waitFor("the top row", () -> row() == 0);
		Phone.tap(width - 5, height - 5);
		backOnMainScreen();
		assertEquals(1, TranslateCanvas.sourceLang);
	}

	@Test
	public void theListFollowsTheDraggedScrollbar() throws Exception {
		open(2);
		int x = list.getWidth() - 5;
		// Scrollbar pixels per row scrolled: the track (height less 52, minus the thumb) over the
		// 30 - visibleRows rows the list can scroll. A drag of two steps therefore scrolls two
		// rows.
		int step = (list.getHeight() - 52 - (Integer) Phone.field(list, "scrollbarHeight")) / (30 - (Integer) Phone.field(list, "visibleRows"));
		assertEquals(0, Phone.field(list, "scrollOffset"));
		Phone.display().pointerPressed(x, 30);
		Phone.display().pointerDragged(x, 30 + 2 * step);
		Phone.display().pointerReleased(x, 30 + 2 * step);
		Phone.waitFor("two rows scrolled", () -> Phone.field(list, "scrollOffset").equals(2));
		Phone.key(Phone.SOFT_RIGHT, "cancelled", () -> Phone.current() == Main.canv);
		backOnMainScreen();
	}

	@Test
	public void anIndexSelectsItsCellInViewAndApplyingGivesItBack() throws Exception {
		TranslateCanvas.targetLang = 45;
		open(3);
		int rows = (Integer) Phone.field(list, "visibleRows");
		int offset = (Integer) Phone.field(list, "scrollOffset");
		assertEquals(15, row());
		assertEquals(1, column());
		assertTrue("row 15 in view from " + offset, offset <= 15 && 15 < offset + rows);
		Phone.key(Phone.FIRE, "applied", () -> Phone.current() == Main.canv);
		backOnMainScreen();
		assertEquals(45, TranslateCanvas.targetLang);
	}
}
