/*
 * Checks that Menu entry 5 ends the MIDlet: the bridge's current MIDlet stops being Main's.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Menu -> Exit ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.startOnMainScreen(ExitTest.class);
		Phone.menu(5, "the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Main.midlet);
	}
}
