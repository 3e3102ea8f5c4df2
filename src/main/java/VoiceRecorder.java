/*
 * Records microphone audio into an in-memory buffer with the Mobile Media API and sends it over
 * HTTP for speech recognition, storing the result as the text to translate. The calls are meant in
 * order: startRecording begins capture, stopRecording commits the recording into audioBuffer, and
 * run, on its own thread, posts that buffer and starts the translation task. audioBuffer is the
 * state these steps share, and each startRecording creates it anew.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public final class VoiceRecorder implements Runnable {

    private Player recorder;
    private RecordControl recordControl;
    /**
     * Receives the recorded bytes and is kept after stopRecording so recognizeSpeech can read
     * them.
     */
    private ByteArrayOutputStream audioBuffer;

    public final void startRecording() {
        TtsLoader.closeResources();
        try {
            // Any earlier player is closed and its buffer dropped before a new capture begins. AMR
            // capture is tried first; if any step fails, the plain capture locator is tried with
            // the same steps.
            try {
                if (recorder != null) {
                    audioBuffer = null;
                    recorder.close();
                    recorder = null;
                }
                recorder = Manager.createPlayer("capture://audio?encoding=amr");
                recorder.realize();
                recordControl = (RecordControl) ((Controllable) recorder).getControl(
                        "RecordControl");
                audioBuffer = new ByteArrayOutputStream();
                recordControl.setRecordStream(audioBuffer);
                recordControl.startRecord();
                recorder.start();
            } catch (Exception e) {
                // AMR capture not available, fall back to the default encoding
                if (recorder != null) {
                    audioBuffer = null;
                    recorder.close();
                    recorder = null;
                }
                recorder = Manager.createPlayer("capture://audio");
                recorder.realize();
                recordControl = (RecordControl) ((Controllable) recorder).getControl(
                        "RecordControl");
                audioBuffer = new ByteArrayOutputStream();
                recordControl.setRecordStream(audioBuffer);
                recordControl.startRecord();
                recorder.start();
            }
        } catch (Exception e) {
            // If both attempts fail, the exception text replaces the translated text.
            TranslateCanvas.translatedText = e.toString();
        }
    }

    /**
     * commit finishes writing the recording into audioBuffer; closing a ByteArrayOutputStream
     * leaves its bytes readable, which recognizeSpeech relies on.
     */
    public final void stopRecording() {
        try {
            if (recordControl != null) {
                recordControl.stopRecord();
                recordControl.commit();
            }
            if (audioBuffer != null) {
                audioBuffer.flush();
                audioBuffer.close();
            }
            if (recorder != null) {
                recorder.stop();
                recorder.close();
            }
            recordControl = null;
            recorder = null;
        } catch (Exception e) {
            // On an error the player is still closed, so a later startRecording begins with no
            // player.
            if (recorder != null) {
                recorder.close();
                recorder = null;
            }
        }
    }

    /**
     * Posts the recorded bytes with the given locale as Accept-Language and returns the response
     * body as decoded UTF-8 text, unparsed. It returns an empty string when there is no audio, the
     * status is not 200, the body is empty, or anything throws.
     */
    private String recognizeSpeech(String locale) {
        HttpConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            if (audioBuffer == null) {
                return "";
            }
            byte[] audioData = audioBuffer.toByteArray();
            if (audioData == null || audioData.length == 0) {
                return "";
            }
            String url = Main.proxy("http://203.0.113.10:8080") + "/?url=https://recognizer.example/speech-recognition";
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type",
                    "audio/amr; rate=8000");
            conn.setRequestProperty("Content-Length",
                    Integer.toString(audioData.length));
            conn.setRequestProperty("Accept-Language", locale);
            os = conn.openOutputStream();
            os.write(audioData);
            os.close();
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                return "";
            }
            is = conn.openInputStream();
            ByteArrayOutputStream resultBuffer = new ByteArrayOutputStream();
            int result;
            // The body is read one byte at a time until end of stream, without relying on a
            // length.
            while ((result = is.read()) >= 0) {
                resultBuffer.write(result);
            }
            is.close();
            String jsonResponse = TextCodec.decode(resultBuffer.toByteArray(), "UTF-8");
            conn.close();
            if (jsonResponse == null || jsonResponse.length() <= 0) {
                return "";
            }
            return jsonResponse;
        } catch (Exception e) {
            return "";
        } finally {
            // Closes whatever was opened, on every exit path.
            try {
                if (os != null) os.close();
                if (is != null) is.close();
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
    }

    public final void run() {
        // The language code of the selected source language is the recognition locale. The
        // placeholder is set only when text came back, but the translation task starts either way,
        // with sourceText possibly empty, and the canvas is then repainted.
        TranslateCanvas.sourceText = recognizeSpeech(TranslateCanvas.languageCodes[TranslateCanvas.sourceLang]);
        if (!"".equals(TranslateCanvas.sourceText)) {
            TranslateCanvas.translatedText = TranslateCanvas.uiStrings[18];
        }
        new Thread(Main.translateTask).start();
        Main.canv.repaint();
    }
}
