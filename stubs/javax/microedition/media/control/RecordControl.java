/*
 * Stand-in for JSR-135's RecordControl, which MicroEmulator's jars lack: only the members that
 * VoiceRecorder calls. The stand-in microphone of stubs/javax/microedition/media/Manager.java
 * implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
	void setRecordStream(OutputStream stream);

	void startRecord();

	void stopRecord();

	void commit() throws IOException;
}
