/*
 * Stand-in for the phone's microphone and speaker. MicroEmulator's Manager answers a capture
 * locator with null and plays no MP3; this one, ahead of the emulator's jars on every classpath,
 * has the two createPlayer forms that the program calls.
 * - A capture locator gives a microphone: its RecordControl writes into the record stream the
 *   bytes of the file that the system property microphone.file names, what the user "says".
 * - An InputStream gives a speaker: started, it reads all of the audio, prints its content type
 *   and byte count, and writes it to the file that the system property speaker.file names.
 */
package javax.microedition.media;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.RecordControl;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!locator.startsWith("capture://audio")) {
			throw new MediaException("No player for " + locator);
		}
		return device(new Device(null, null), Player.class, RecordControl.class);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		return device(new Device(stream, type), Player.class);
	}

	private static Player device(Device device, Class... types) {
		return (Player) Proxy.newProxyInstance(Manager.class.getClassLoader(), types, device);
	}

	/** The microphone when it has no audio to play, else the speaker; the calls it has no use for do nothing. */
	private static final class Device implements InvocationHandler {
		private final InputStream audio;
		private final String type;
		private OutputStream recordStream;

		Device(InputStream audio, String type) {
			this.audio = audio;
			this.type = type;
		}

		public Object invoke(Object player, Method method, Object[] args) throws IOException {
			String name = method.getName();
			if (name.equals("getControl")) {
				return audio == null && "RecordControl".equals(args[0]) ? player : null;
			}
			if (name.equals("setRecordStream")) {
				recordStream = (OutputStream) args[0];
			}
			if (name.equals("commit") && recordStream != null) {
				recordStream.write(Files.readAllBytes(Paths.get(System.getProperty("microphone.file"))));
			}
			if (name.equals("start") && audio != null) {
				byte[] sound = audio.readAllBytes();
				System.out.println("Speaker: " + type + ", " + sound.length + " bytes");
				String file = System.getProperty("speaker.file");
				if (file != null) {
					try (OutputStream out = new FileOutputStream(file)) {
						out.write(sound);
					}
				}
			}
			return null;
		}
	}
}
