/*
 * Test helper: starts MicroEmulator's Headless in this JVM with the MIDlet Main, as the phone
 * does, and drives it through MIDletBridge's DisplayAccess. States are waited for with a deadline.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Phone {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final int STAR = 42, POUND = 35;

	/** The JVM's user.home, set per test class, under which the emulator keeps its file system. */
	static File home;

	/** Starts the MIDlet Main in Headless with user.home in a folder of the test class's own. */
	static void start(Class testClass, String... extraArgs) throws Exception {
		home = new File(System.getProperty("user.home"), testClass.getName());
		System.setProperty("user.home", home.getAbsolutePath());
		final String[] args = new String[extraArgs.length + 5];
		args[0] = "--impl";
		args[1] = "org.microemu.cldc.file.FileSystem";
		args[2] = "--appclassloader";
		args[3] = "system";
		System.arraycopy(extraArgs, 0, args, 4, extraArgs.length);
		args[args.length - 1] = "Main";
		new Thread(() -> Headless.main(args)).start();
		waitFor("the MIDlet's first screen", () -> current() instanceof TranslateCanvas);
	}

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	static Displayable current() {
		DisplayAccess display = display();
		return display == null ? null : display.getCurrent();
	}

	static void waitFor(String what, BooleanSupplier state) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!state.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Holds the key down until the screen has taken it, as a user's finger does. */
	static void key(int code, String what, BooleanSupplier taken) throws InterruptedException {
		display().keyPressed(code);
		try {
			waitFor(what, taken);
		} finally {
			display().keyReleased(code);
		}
	}

	/** A tap: press and release at one point. */
	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
	}

	/** Paints the current screen into an image of the screen's size, as the phone does. */
	static void paint() {
		Displayable screen = current();
		display().paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
	}

	/** A private field of the program's, read to see the state a screen is in. */
	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
