/*
 * Test helper: starts the stand-in server and MicroEmulator's Headless in this JVM with the MIDlet
 * Main, as the phone does, and drives it through MIDletBridge's DisplayAccess. States are waited
 * for with a deadline.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Phone {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static final int STAR = 42, POUND = 35;

	/** The JVM's user.home, set per test class, under which the emulator keeps its file system. */
	static File home;
	static HttpServer server;
	/** What answers the app's requests; a test may put a service of its own in the stand-in's place. */
	static HttpHandler service = new StandInServer();
	/** The raw query of every request that reached the server. */
	static final List<String> requests = new CopyOnWriteArrayList<>();

	/**
	 * Starts the stand-in server on a free port and the MIDlet Main in Headless, with a JAD that
	 * points the proxy setting at the server, user.home in a folder of the test class's own and the
	 * stand-in microphone and speaker on files there.
	 */
	static void start(Class testClass) throws Exception {
		home = new File(System.getProperty("user.home"), testClass.getName());
		home.mkdirs();
		System.setProperty("user.home", home.getAbsolutePath());
		System.setProperty("microphone.file", new File(home, "microphone.txt").getPath());
		System.setProperty("speaker.file", new File(home, "speaker.wav").getPath());
		serve(0);
		File jad = new File(home, "translator.jad");
		try (FileWriter writer = new FileWriter(jad)) {
			writer.write("MIDlet-1: Translator, , Main\nProxy-URL: http://127.0.0.1:" + server.getAddress().getPort() + "\n");
		}
		new Thread(() -> Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "Main"})).start();
		waitFor("the MIDlet's first screen", () -> current() instanceof TranslateCanvas);
	}

	/** Starts the phone and takes the language choice's first entry. */
	static void startOnMainScreen(Class testClass) throws Exception {
		start(testClass);
		key(FIRE, "the language chosen", () -> !(Boolean) field(Main.canv, "inLanguageMenu"));
	}

	static void serve(int port) throws IOException {
		server = StandInServer.start(port);
		server.removeContext("/");
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getRawQuery());
			service.handle(exchange);
		});
	}

	/** Moves the main screen's focus with the arrows. */
	static void focus(int index) throws InterruptedException {
		int from;
		while ((from = (Integer) field(Main.canv, "selectedIndex")) != index) {
			final int was = from;
			key(from < index ? DOWN : UP, "the focus moved", () -> (Integer) field(Main.canv, "selectedIndex") != was);
		}
	}

	/** Opens the menu with soft left, moves to the entry (1 File ... 5 Exit) and fires it. */
	static void menu(int entry, String what, BooleanSupplier done) throws InterruptedException {
		key(SOFT_LEFT, "the menu", () -> field(Main.canv, "menuOpen").equals(1));
		while (!field(Main.canv, "menuIndex").equals(entry)) {
			final Object was = field(Main.canv, "menuIndex");
			key(DOWN, "the next menu entry", () -> !field(Main.canv, "menuIndex").equals(was));
		}
		key(FIRE, what, done);
	}

	/** Types the text into the upper box and confirms it with OK. */
	static void type(String text) throws InterruptedException {
		focus(1);
		key(FIRE, "the text editor", () -> current() instanceof TextBox);
		((TextBox) current()).setString(text);
		command(TranslateCanvas.uiStrings[0]);
	}

	/** Chooses the command with that label on the current screen, as a soft key does. */
	static void command(String label) {
		Displayable screen = current();
		try {
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			for (Object command : (Vector) commands.invoke(screen)) {
				if (((Command) command).getLabel().equals(label)) {
					display().commandAction((Command) command, screen);
					return;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no command " + label + " on " + screen);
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
		final Displayable screen = current();
		display().keyPressed(code);
		try {
			waitFor(what, taken);
			if (screen instanceof TranslateCanvas) {
				waitFor("the main screen's loop done with the key", () -> field(screen, "keyCode").equals(0));
			}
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
