/*
 * Fetches speech audio for the static text and language fields through a proxy URL, pulls base64
 * MP3 data out of the reply, decodes it and plays it with an MMAPI Player. The connection, stream,
 * player and cache fields are static, so every TtsLoader instance shares them and closeResources
 * can stop playback from outside run. A repeat request with the same trimmed text and language
 * skips the network and parses the previous reply again from responseBuffer.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class TtsLoader
  implements Runnable
{
  private static HttpConnection connection = null;
  private static InputStream inputStream = null;
  private static Player player;
  private static String lastText = "";
  private static String lastLanguage = "";
  private static StringBuffer responseBuffer;
  public static String text;
  public static String language;
  
  /**
   * Stops and closes the player, then the stream, then the connection; each is nulled only if its
   * close succeeds, and a failure is printed without skipping the rest.
   */
  public static void closeResources()
  {
    if (player != null)
    {
      try
      {
        player.stop();
        player.close();
        player = null;
      }
      catch (Exception e)
      {
        System.out.println("Error closing player: " + e);
      }
    }
    
    if (inputStream != null)
    {
      try
      {
        inputStream.close();
        inputStream = null;
      }
      catch (Exception e)
      {
        System.out.println("Error closing input stream: " + e);
      }
    }
    
    if (connection != null)
    {
      try
      {
        connection.close();
        connection = null;
      }
      catch (Exception e)
      {
        System.out.println("Error closing connection: " + e);
      }
    }
  }

  /**
   * Sizes the output as length*3/4 minus padding, so 8 characters ending in == give 6-2 = 4 bytes.
   * Each alphabet character adds 6 bits to buffer, and a byte is emitted whenever 8 or more are
   * pending. Characters outside the alphabet add nothing, so the array is trimmed to the bytes
   * actually written.
   */
  private static byte[] decodeBase64(String base64)
  {
    int i = 0;
    int length = base64.length();
    int padding = 0;
    if (base64.endsWith("==")) {
      padding = 2;
    } else if (base64.endsWith("=")) {
      padding = 1;
    } 
    byte[] decoded = new byte[length * 3 / 4 - padding];
    int buffer = 0;
    int bits = 0;
    int outIndex = 0;

    while (i < length) {
      char c = base64.charAt(i);
      if (c == '=') {
        break;
      } 
      int value = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(c);
      if (value != -1) {
        // High bits of buffer may shift out of the int; only the 8 bits just above the remaining
        // bit count are read, so that loss does not matter.
        buffer = buffer << 6 | value;
        bits += 6;
        if (bits >= 8) decoded[outIndex++] = (byte)(buffer >> (bits -= 8)); 
      } 
      i++;
    } 
    if (outIndex < decoded.length) {
      byte[] trimmed = new byte[outIndex];
      System.arraycopy(decoded, 0, trimmed, 0, outIndex);
      decoded = trimmed;
    }

    return decoded;
  }

  /**
   * Returns -1 once start succeeds, and 0 when there is no player or start throws.
   */
  private static int startPlayer()
  {
    try {
      if (player == null) return 0; 
      player.start();
      return -1;
    } catch (Exception e) {
      return 0;
    } 
  }

  public final void run() {
    // Local copies keep one text and language for the whole run even if the static fields change
    // meanwhile.
    String currentLanguage = language;
    String currentText = text;
    try
    {
      // A new fetch happens when the trimmed text or the language differs from the last request;
      // otherwise the stored responseBuffer is parsed again.
      if (!currentText.trim().equals(lastText.trim()) || 
          !currentLanguage.equals(lastLanguage)) {
        lastText = currentText;
        lastLanguage = currentLanguage;
        
        String escapedText;
        if (currentLanguage.equals("uk")) {
          String mappedText = TextUtil.mapUkrainianI(currentText);
          escapedText = TextEscaper.escape(mappedText);
        } else {
          escapedText = TextEscaper.escape(currentText);
        }
        
        // Commas are escaped once more so they survive being passed through the proxy
        String replacedText;
        if (escapedText != null) {
          StringBuffer sb = new StringBuffer();
          int from = 0;
          int found;
          // For example a%2Cb becomes a%252Cb.
          while ((found = escapedText.indexOf("%2C", from)) != -1) {
            sb.append(escapedText.substring(from, found));
            sb.append("%252C");
            from = found + "%2C".length();
          }
          sb.append(escapedText.substring(from));
          replacedText = sb.toString();
        } else {
          replacedText = escapedText;
        }
        
        String url = 
          ("http://www.google.com/async/translate_tts?ei=ZMbwaNPLGNqymtkPp-3cmQk&opi=89978448&yv=3&ttsp=tl:" + 
            currentLanguage + ",txt:" + replacedText + ",spd:1&cs=1&async=_fmt:jspb");
        
        String proxyUrl = Main.proxy("http://203.0.113.10:8080") + "/?url=" + TextEscaper.escape(url);
        connection = (HttpConnection)Connector.open(proxyUrl);
        connection.setRequestProperty("User-Agent", "Opera/9.64");
        connection.setRequestProperty("Accept-Language", currentLanguage);
        
        System.out.println("TTS API connection established for language: " + currentLanguage);
        
        responseBuffer = new StringBuffer();
        inputStream = connection.openInputStream();
        
        int ch;
        // Each byte becomes one char, which keeps the ASCII marker and base64 text intact for the
        // parsing below.
        while ((ch = inputStream.read()) != -1) {
          responseBuffer.append((char) ch);
        }
        
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
        if (connection != null) {
          connection.close();
          connection = null;
        }
      }
      
      String output = responseBuffer.toString();
          System.out.println(output);

      // The audio is taken as everything between the end of the translate_tts marker and the last
      // quote in the reply.
      int startIndex = output.indexOf("\"translate_tts\":[\"") + "\"translate_tts\":[\"".length();
      int endIndex = output.lastIndexOf('"');
      String base64Data = output.substring(startIndex, endIndex);
      
      System.out.println("Base64 starts with: " + base64Data.substring(0, Math.min(50, base64Data.length())));
      
      byte[] decodedMP3 = decodeBase64(base64Data);
      System.out.println("Decoded bytes: " + decodedMP3.length);
      
      for (int i = 0; i < 10 && i < decodedMP3.length; ++i) {
        System.out.print(Integer.toHexString(decodedMP3[i] & 255) + " ");
      }
      System.out.println();
      
      // The canvas is released and redrawn before the player is built.
      TranslateCanvas.running = true;
      new Thread(Main.canv).start();
      Main.canv.repaint();
      
      String mimeType = "audio/mpeg";

      // The earlier player is closed before the static field is replaced.
      if (player != null) {
        player.close();
        player = null;
      }
      
      // realize and prefetch run before startPlayer, so the decoded bytes are loaded before
      // playback begins.
      player = Manager.createPlayer(new ByteArrayInputStream(decodedMP3), mimeType);
      player.realize();
      player.prefetch();
      startPlayer();
      
    } catch (Exception e) {
      // nothing usable is cached, so the same text and language are fetched again next time
      lastLanguage = "";
      // With language auto the error text is not shown, and translatedText keeps its value.
      if (!currentLanguage.equals("auto")) {
        TranslateCanvas.translatedText = e.toString();
      }
      // The canvas thread is restarted only if running is still false, so a failure after the
      // canvas was released does not start a second canvas thread.
      if (!TranslateCanvas.running) {
        TranslateCanvas.running = true;
        new Thread(Main.canv).start();
      }
      Main.canv.repaint();
      
    } finally {
      // Closes what a failed fetch left open; after a normal fetch both are already null.
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
      } catch (Exception ignore) {}
      
      try {
        if (connection != null) {
          connection.close();
          connection = null;
        }
      } catch (Exception ignore) {}
    }
  }
}
