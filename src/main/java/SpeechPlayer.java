import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/* Назначение: проигрывание и управление голосом
 */
public final class SpeechPlayer implements Runnable {
	private static HttpConnection hc;
	private static InputStream is;
	private static Player player;
	private static String lastTTS = "";
	private static String lastLang = "";
	private static StringBuffer buf;
	public static String textToSpeak;
	public static String language;
	public final void run() {
        String lang = SpeechPlayer.language;
		String tts = SpeechPlayer.textToSpeak;
		try {
			// A new request is made only when the text (ignoring edge whitespace) or the language
			// changes, or the last request failed. Otherwise the last buffered reply is played again.
			if (!tts.trim().equals(lastTTS.trim()) || !lang.equals(lastLang)) {
				lastTTS = tts;
				lastLang = lang;
				
				String text="";
				if (lang.equals("uk")) {	
					// Ukrainian text goes through swapLatinIForCyrillic before URL encoding.
					text = UrlEncoder.encode(TranslationParser.swapLatinIForCyrillic(tts));
				} else text = UrlEncoder.encode(tts);

               // Попытка соединиться с сервером
				hc = (HttpConnection) Connector
				.open("http://translate.google.com/translate_tts?q="+text);
				hc.setRequestMethod (HttpConnection.GET);
				hc.setRequestProperty("Host","translate.google.com");
				hc.setRequestProperty("Accept-Language",lang);
				hc.setRequestProperty("User-Agent","Opera/9.64");
				System.out.println("OK");
				
               // Читаем данные
				buf = new StringBuffer();
				is = hc.openInputStream();
				
				int ch;
				// Each byte is stored as one char in buf until end of stream.
				while ((ch = is.read()) != -1) {
					buf.append((char) (ch));
				}
			}
            String str = buf.toString();
			hc.close();
			
			PlaybackState.dirty = true;

            (new Thread(Main.canv)).start();
		
			Main.canv.repaint();

			String type = "audio/mpeg"; // Mime тип аудиопотока

			// Each char holds one byte of the reply, so the bytes are taken back one by one.
			byte[] audio = new byte[str.length()];
			for (int i = 0; i < audio.length; i++) {
				audio[i] = (byte) str.charAt(i);
			}

			try { //Удалили старое
				// Close the previous player before replacing it.
				if (player != null) {
					player.close();
				}

             // создаём плеер и ложим в него полученную инфу
				player = Manager.createPlayer(
						new ByteArrayInputStream(audio), type);

				player.realize();
				player.prefetch(); //инициация "памяти"
			} catch (Exception e) {
				player = null;
				PlaybackState.statusMessage = e.toString();
				Main.canv.repaint();
			}
			/* Играем */
			startPlayback();
		} catch (IOException er) { // на случай ошибок интернета
			// Network errors are shown as the status message instead of playing audio.
			lastLang = "";
			PlaybackState.statusMessage = er.toString();
			PlaybackState.dirty = true;
			(new Thread(Main.canv)).start();
			Main.canv.repaint();
			

		} finally {
			try {
				if (is != null) is.close();
				if (hc != null) hc.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns -1 once playback starts, and 0 if there is no player or start throws.
	 */
	private static int startPlayback() {
		try {
			if (player == null)
				return 0;
			player.start();
			return -1;
		} catch (Exception e) {
			return 0;
		}
	}

}
