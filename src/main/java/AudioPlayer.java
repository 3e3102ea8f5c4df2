import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Fetches spoken audio for a text from the translate TTS service and plays it.
 */
public final class AudioPlayer implements Runnable {
  /**
   * Connection, stream, player and cached response are static, so every AudioPlayer instance
   * shares one cache and one playing clip.
   */
  private static HttpConnection hc;

  private static InputStream is;

  private static Player pl;

  private static String text = "";

  private static String language = "";

  private static StringBuffer bBuf;

  public static String inputText;

  public static String inputLanguage;


  private static byte[] decodeBase64(String base64String) {
	String BASE64_CHARS =
	  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	int len = base64String.length();
	int padding = 0;
	if (base64String.endsWith("==")) {
	  padding = 2;
	} else if (base64String.endsWith("=")) {
	  padding = 1;
	}
	// Output size assumes whole 4-character groups; "QUJD" gives 4*3/4 - 0 = 3 bytes, "QUI=" gives
	// 3 - 1 = 2. Skipped characters make it too large, so the array is cut to the bytes written.
	int outLen = (len * 3) / 4 - padding;
	byte[] out = new byte[outLen];
	int buf = 0;
	int bits = 0;
	int outIndex = 0;
	for (int i = 0; i < len; i++) {
	  char c = base64String.charAt(i);
	  if (c == '=') {
		break;
	  }
	  int val = BASE64_CHARS.indexOf(c);
	  if (val == -1) {
		// Characters outside the alphabet, such as line breaks or escape sequences, are skipped
		// and add no bits.
		continue;
	  }
	  buf = (buf << 6) | val;
	  bits += 6;
	  if (bits >= 8) {
		// Each input character adds 6 bits; a byte is emitted once 8 are held, so 4 characters
		// yield 3 bytes.
		out[outIndex++] = (byte) ((buf >> (bits - 8)) & 0xFF);
		bits -= 8;
	  }
	}
	if (outIndex < outLen) {
	  byte[] trimmed = new byte[outIndex];
	  System.arraycopy(out, 0, trimmed, 0, outIndex);
	  out = trimmed;
	}
	return out;
  }

  private static int startPlayer() {
	try {
	  if (pl == null) {
		return 0;
	  }
	  pl.start();
	  // Returns -1 when playback started and 0 when there is no player or start failed.
	  return -1;
	} catch (Exception ex) {
	  return 0;
	}
  }
  
  private static String replaceSubstring(String s, String substr, String repl) {
	if (s == null || substr == null || repl == null) {
	  return s;
	}
	StringBuffer result = new StringBuffer();
	int start = 0, idx;
	// Matches are found left to right without overlap, and the search resumes after the inserted
	// replacement's source text, so "%2C" inside a replacement is never rewritten.
	while ((idx = s.indexOf(substr, start)) != -1) {
	  result.append(s.substring(start, idx));
	  result.append(repl);
	  start = idx + substr.length();
	}
	result.append(s.substring(start));
	return result.toString();
  }


  public final void run() {
	String langbuf = inputLanguage;
	String textbuf = inputText;
	try {
	  // only download again when the text or the language has changed
	  if (!((textbuf.trim()).equals(text.trim())) || (!(langbuf.equals(language)))) {
		text = textbuf;
		language = langbuf;
		if(language.equals("uk")) {
          textbuf = URLEncoder.encode(TextConverter.convert(textbuf));
		}
		else {
          textbuf = URLEncoder.encode(textbuf);
		}
		// commas separate the ttsp parameters, so encoded commas are encoded once more
		textbuf = replaceSubstring(textbuf, "%2C", "%252C");  
		System.out.println(textbuf);
		hc = (HttpConnection) Connector.open("https://www.google.com/async/translate_tts?ei=ZMbwaNPLGNqymtkPp-3cmQk&opi=89978448&" +
		"yv=3&ttsp=tl:" + langbuf + ",txt:" + textbuf + ",spd:1&cs=1&async=_fmt:jspb");
		hc.setRequestMethod(HttpConnection.GET);
		hc.setRequestProperty("Host", "translate.google.com");
		hc.setRequestProperty("Accept-Language", langbuf);
		hc.setRequestProperty("User-Agent", "Opera/9.64");
		System.out.println("TTS API connection established for language: " + langbuf);
		bBuf = new StringBuffer();
		is = hc.openInputStream();
		int c;
		while ((c = is.read()) != -1) 
		bBuf.append((char)c);
        hc.close(); 
	  }
	  // On a repeated request bBuf still holds the previous response, so the cached audio is
	  // decoded and played again without a download; a failed request clears language so that it
	  // is downloaded again.
	  String jsonResponse = bBuf.toString();
	  int startIndex = jsonResponse.indexOf("\"translate_tts\":[\"") + "\"translate_tts\":[\"".length();
	  // The payload is taken up to the last quote in the whole response, so nothing after the
	  // base64 string may contain a quote.
	  int endIndex = jsonResponse.lastIndexOf('"');
	  String base64data = jsonResponse.substring(startIndex, endIndex);
	  System.out.println("Base64 starts with: " + base64data.substring(0, Math.min(50, base64data.length())));
	  byte[] baData = decodeBase64(base64data);
	  System.out.println("Decoded bytes: " + baData.length);
	  for (int i=0; i<10 && i<baData.length; i++)
	  System.out.print(Integer.toHexString(baData[i]&0xFF) + " ");
	  System.out.println();
	  AppState.resultReady = true;
	  new Thread(Main.canv).start();
	  Main.canv.repaint();
	  String typ = "audio/mpeg";
	  // The old player is closed before a new one is made so only one clip holds the audio device.
	  if (pl != null)
	  pl.close(); 
	  pl = Manager.createPlayer(new ByteArrayInputStream(baData), typ);
	  pl.realize(); 
	  pl.prefetch();
	  startPlayer();
	} catch (Exception ex) {
	  ex.printStackTrace();
	  language = "";
	  AppState.statusText = ex.toString();
	  if (!AppState.resultReady) {
		AppState.resultReady = true;
		new Thread(Main.canv).start();
	  }
	  Main.canv.repaint();
	} finally {
	  try {
		if (is != null) is.close();
		if (hc != null) hc.close();
	  } catch (IOException ex) {
	  }
	}
  }
}
