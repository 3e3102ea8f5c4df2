/*
 * One row of the language list, a name and a flag for each column, and the UTF-8 conversions
 * that FileBrowser and VoiceRecorder use. Flags come from the selector's array by 1-based number;
 * the code "auto" on the left or flag number -1 on the right leaves that flag null.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

public final class TextCodec {
	public String[] labels;
	public Image[] flags;

	public TextCodec(Translator translator, String leftName, String leftCode, int leftFlag, String rightName, String rightCode, int rightFlag) {
		labels = new String[] {leftName, rightName};
		flags = new Image[2];
		if (!leftCode.equals("auto")) {
			flags[0] = Translator.getFlagImages(translator)[leftFlag - 1];
		}
		if (rightFlag != -1) {
			flags[1] = Translator.getFlagImages(translator)[rightFlag - 1];
		}
	}

	/** The text as UTF-8 bytes. */
	public static byte[] encode(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	/** The text in data up to the first zero byte, the spare one a file is read with. */
	public static String decode(byte[] data, String encoding) throws UnsupportedEncodingException {
		int end = 0;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, 0, end, encoding);
	}
}
