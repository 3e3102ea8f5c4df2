/*
 * Checks the About screen: Menu entry 3 opens it, a drag sets its drawing flag, and soft left or a
 * tap at the bottom-left corner returns to the main screen.
 */
import org.junit.Test;

/** About opens from the menu; dragging draws; soft left or the Back label returns. */
public class AboutTest {

	private static boolean about() {
		return Phone.field(Main.canv, "aboutMode").equals(1);
	}

	@Test
	public void aboutOpensDrawsAndReturns() throws Exception {
		Phone.startOnMainScreen(AboutTest.class);
		Phone.menu(3, "About", AboutTest::about);
		Phone.paint();
		Phone.display().pointerDragged(40, 60);
		Phone.waitFor("a line drawn", () -> Phone.field(Main.canv, "dragActive").equals(1));
		Phone.paint();
		Phone.key(Phone.SOFT_LEFT, "the main screen", () -> !about());

		Phone.menu(3, "About", AboutTest::about);
		Phone.paint();
		// The bottom-left corner, where the Back label is.
		Phone.tap(3, Main.canv.getHeight() - 3);
		Phone.waitFor("the main screen", () -> !about());
		Phone.paint();
	}
}
