/*
 * Records microphone audio into memory and sends it to a speech recognition service over HTTP.
 * Calls go in order: startRecording fills recordStream through a capture Player, stopRecording
 * commits the recording and keeps recordStream, then run (on its own thread) posts those bytes and
 * stores the returned text in AppState. The three fields are the state shared between these steps.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * This class is used for recording and recognizing of speech.
 */
public final class AudioRecord implements Runnable {
  private Player player;

  private RecordControl recordControl;

  private ByteArrayOutputStream recordStream;

  /**
   * Starts recording speech, trying "capture://audio?encoding=amr" first
   * and falling back to "capture://audio".
   */
  public final void startRecording() {
	try {
	  // A player left from an earlier recording is closed and its stream dropped, so the new
	  // recording starts empty.
	  if (player != null) {
		recordStream = null;
		player.close();
		player = null;
	  }

      // capture speech as AMR
	  player = Manager.createPlayer("capture://audio?encoding=amr");
	  player.realize();
	  recordControl = (RecordControl) player.getControl("RecordControl");
	  recordStream = new ByteArrayOutputStream();
	  recordControl.setRecordStream(recordStream);
	  recordControl.startRecord();
	  player.start();
	}
    catch (Exception ex1) {
      // Any failure in the AMR attempt lands here; a partly set-up player is closed before the
      // retry.
      try {
		// fall back to the default capture format
		if (player != null) {
		  recordStream = null;
		  player.close();
		  player = null;
		}

		player = Manager.createPlayer("capture://audio");
		player.realize();
		recordControl = (RecordControl) player.getControl("RecordControl");
		recordStream = new ByteArrayOutputStream();
		recordControl.setRecordStream(recordStream);
		recordControl.startRecord();
		player.start();
	  } catch (Exception ex2) {
		// When both attempts fail, only the status text records it, and recordStream may be null
		// or empty.
		AppState.statusText = ex2.toString();
	  }
	}
  }

  public final void stopRecording() {
	try {
	  if (recordControl != null) {
		recordControl.stopRecord();
		recordControl.commit();
	  }

	  // Closing a ByteArrayOutputStream keeps its bytes readable, so recognizeSpeech can still use
	  // them.
	  if (recordStream != null) {
		recordStream.flush();
		recordStream.close();
	  }
	  if (player != null) {
		player.stop();
		player.close();
	  }
	  // recordStream is not cleared here, because run reads it after recording stops.
	  recordControl = null;
	  player = null;
	} catch (Exception ex) {
	  if (player != null) {
		player.close();
		player = null;
	  }
	}
  }

  /**
   * Returns "" when there is no recording, the recording is empty, the status is not 200, any
   * exception occurs or the body is empty; otherwise the UTF-8 body, held in the reused language
   * parameter.
   */
  private String recognizeSpeech(String language) {
	HttpConnection hc = null;
	OutputStream os = null;
	InputStream is = null;
	try {
	  if (recordStream == null) {
		return "";
	  }
	  byte[] arr = recordStream.toByteArray();
	  if (arr == null || arr.length == 0) {
		return "";
	  }
	  int rc;
	  hc = (HttpConnection) Connector.open("https://recognizer.example/speech-recognition");
	  hc.setRequestMethod(HttpConnection.POST);

      hc.setRequestProperty("Content-Type", "audio/amr; rate=8000");
	  hc.setRequestProperty("Content-Length", Integer.toString(arr.length));

      hc.setRequestProperty("Accept-Language", language);
	  os = hc.openOutputStream();
	  os.write(arr);
	  os.close();
	  if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
		return "";
	  }
	  is = hc.openInputStream();
	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
	  while ((rc = is.read()) >= 0) {
		bos.write(rc);
	  }
	  is.close();
	  language = TextUtils.decode(bos.toByteArray(), "UTF-8");
	  hc.close();
	  if (language == null || language.length() <= 0) {
		return "";
	  }
	  return language;
	} catch (Exception ex) {
	  return "";
	} finally {
	  try {
		if (os != null) os.close();
		if (is != null) is.close();
		if (hc != null) hc.close();
	  } catch (Exception ex) {
	  }
	}
  }

  public final void run() {
	AppState.recognizedText = recognizeSpeech(AppState.languages[AppState.languageIndex]);

	// The recognizer thread is started whether or not any text was recognized.
	if (!"".equals(AppState.recognizedText)) {
	  AppState.statusText = AppState.messages[18];  
	}
	new Thread((Runnable) Main.recognizer).start();
	
	Main.canv.repaint();
  }
}
