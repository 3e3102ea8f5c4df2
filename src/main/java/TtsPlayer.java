/*
 * Fetches speech audio for the static text and language fields over HTTP, pulls a base64 payload
 * out of the response, decodes it and plays it as MPEG audio. Callers set text and language, then
 * run an instance as a Runnable. All state is static, so every instance shares the connection,
 * stream, response buffer, player and the last-request cache. Success and failure are reported
 * through PlaybackState and by starting and repainting Main.canv.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class TtsPlayer implements Runnable {

  /**
   * Cache key: when text and language match these, run parses the stored responseBuffer instead of
   * making a new request.
   */
  private static String lastText = "";
  private static String lastLanguage = "";
  private static HttpConnection connection;
  private static Player player;
  private static InputStream inputStream;
  /**
   * Holds the last response. It is null until a request completes, so a first run that matches the
   * empty cache throws, and the catch reports it as an error.
   */
  private static StringBuffer responseBuffer;

  /**
   * Read once at the start of run; a null value throws inside the try and is reported as an error.
   */
  public static String text;
  public static String language;

  public TtsPlayer() {

  }

  /**
   * Each character adds 6 bits to buffer, and a byte is emitted from the top 8 bits once at least
   * 8 are held. Four characters give 6, 12 (byte out, 4 left), 10 (byte out, 2 left) and 8 (byte
   * out), so 3 bytes. The byte cast drops the older bits still in buffer.
   */
  private static byte[] decode(String base64) {
    char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
        .toCharArray();

    int paddingCount = 0;
    if (base64.endsWith("==")) {
      paddingCount = 2;
    } else if (base64.endsWith("=")) {
      paddingCount = 1;
    }

    // "TWE=" gives 4 * 3 / 4 - 1 = 2 bytes; skipped characters still count here, so the array is
    // cut to the bytes written.
    int outputLength = (base64.length() * 3 / 4) - paddingCount;
    byte[] output = new byte[outputLength];

    int buffer = 0;
    int bitsCollected = 0;
    int outputIndex = 0;

    for (int i = 0; i < base64.length(); i++) {
      char c = base64.charAt(i);
      if (c == '=') {
        break;
      }

      int value = -1;
      // Linear search; the index found, 0 to 63, is the character's 6-bit value.
      for (int j = 0; j < alphabet.length; j++) {
        if (alphabet[j] == c) {
          value = j;
          break;
        }
      }

      if (value == -1) {
        continue; // ignore unknown chars
      }

      buffer = (buffer << 6) | value;
      bitsCollected += 6;

      if (bitsCollected >= 8) {
        output[outputIndex++] = (byte) (buffer >> (bitsCollected - 8));
        bitsCollected -= 8;
      }
    }

    if (outputIndex < outputLength) {
      byte[] trimmed = new byte[outputIndex];
      System.arraycopy(output, 0, trimmed, 0, outputIndex);
      output = trimmed;
    }
    return output;
  }

  // Replaces every occurrence of target; returns source unchanged if any argument is null.
  private static String replace(String source, String target, String replacement) {
    if (source == null || target == null || replacement == null) {
      return source;
    }
    StringBuffer result = new StringBuffer();
    int start = 0;
    int index;
    while ((index = source.indexOf(target, start)) != -1) {
      result.append(source.substring(start, index));
      result.append(replacement);
      start = index + target.length();
    }
    result.append(source.substring(start));
    return result.toString();
  }

  /**
   * Returns -1 after start succeeds, and 0 if there is no player or start throws; run ignores the
   * result.
   */
  private static int startPlayback() {
    try {
      if (player == null) {
        return 0;
      }
      player.start();
    } catch (Exception e) {
      return 0;
    }
    return -1;
  }

  public final void run() {
    // Snapshot, so a change to the static fields during the run cannot mix the old and new text
    // and language.
    String currentLanguage = language;
    String currentText = text;
    try {

      // A new request happens only when the trimmed text or the language changed, or the last
      // request failed; otherwise the previous responseBuffer is parsed again.
      if (!currentText.trim().equals(lastText.trim()) || !currentLanguage.equals(lastLanguage)) {
        lastText = currentText;
        lastLanguage = currentLanguage;

        // Only "uk" text is passed through TextPreprocessor before encoding.
        String encodedText = currentLanguage.equals("uk")
            ? UrlEncoder.encode(TextPreprocessor.preprocess(currentText))
            : UrlEncoder.encode(currentText);

        // Already-encoded commas are encoded again, because the ttsp value uses raw commas to
        // separate tl, txt and spd.
        String encodedString = replace(encodedText, "%2C", "%252C");

        // The whole target URL is encoded once more so it can travel as the proxy's url query
        // parameter.
        String encodedMediaUrl = UrlEncoder.encode(
            "http://www.google.com/async/translate_tts?ei=ZMbwaNPLGNqymtkPp-3cmQk&opi=89978448&yv=3&ttsp=tl:"
                + currentLanguage + ",txt:" + encodedString + ",spd:1&cs=1&async=_fmt:jspb");

        connection = (HttpConnection) Connector
            .open("http://203.0.113.10:8080/?url=" + encodedMediaUrl);

        connection.setRequestProperty("User-Agent", "Opera/9.64");
        connection.setRequestProperty("Accept-Language", currentLanguage);
        connection.setRequestProperty("User-Agent", "Opera/9.64");

        System.out.println("TTS API connection established for language: " + currentLanguage);

        responseBuffer = new StringBuffer();
        inputStream = connection.openInputStream();

        int b;
        // Each byte becomes one char, which keeps the ASCII base64 text intact.
        while ((b = inputStream.read()) != -1) {
          responseBuffer.append((char) b);
        }

        connection.close();
      }

      String response = responseBuffer.toString();
      System.out.println(response);
      // Takes the text between the end of the translate_tts marker and the last quote in the
      // response.
      String base64 = response.substring(response.indexOf("\"translate_tts\":[\"")
          + ("\"translate_tts\":[\"").length(), response.lastIndexOf('"'));

      System.out.println("Base64 starts with: " + base64.substring(0, Math.min(50, base64.length())));
      byte[] audioData = decode(base64);
      System.out.println("Decoded bytes: " + audioData.length);
      for (int i = 0; i < 10 && i < audioData.length; i++) {
        System.out.print(Integer.toHexString(audioData[i] & 0xFF) + " ");
      }
      System.out.println();

      // Ready is signalled and the canvas thread started before the player is built.
      PlaybackState.ready = true;
      new Thread(Main.canv).start();
      Main.canv.repaint();

      String format = "audio/mpeg";

      if (player != null) {
        player.close();
      }
      // Realize and then prefetch move the player through its states before start.
      player = Manager.createPlayer(new ByteArrayInputStream(audioData), format);
      player.realize();
      player.prefetch();

      startPlayback();

    } catch (Exception e) {
      e.printStackTrace();
      // Every failure is reported to the canvas, which is started again unless ready was already
      // signalled; the next request for the same text is made anew.
      lastLanguage = "";
      PlaybackState.error = e.toString();
      if (!PlaybackState.ready) {
        PlaybackState.ready = true;
        new Thread(Main.canv).start();
      }
      Main.canv.repaint();
    } finally {
      // The fields keep the last opened objects, so on a cached run the earlier ones are closed
      // again; IOException is ignored.
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (connection != null) {
          connection.close();
        }
      } catch (IOException e) {
      }
    }
  }
}
