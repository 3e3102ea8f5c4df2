/*
 * Checks that TextEscaper.escape gives the same form encoding as URLEncoder with UTF-8. A space
 * becomes +, & becomes %26, and each character becomes the percent escapes of its one to four
 * UTF-8 bytes. A long mixed text is then checked against the JDK encoder.
 */
import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** TextEscaper, which the translation and speech requests rest on. */
public class TextEscaperTest {

	@Test
	public void oneTwoThreeAndFourByteCharactersAndTheSpaceAreEscaped() {
		assertEquals("a+b%26c", TextEscaper.escape("a b&c"));
		assertEquals("%7F", TextEscaper.escape("\u007f"));
		assertEquals("%C3%A9", TextEscaper.escape("é"));
		assertEquals("%D1%8F", TextEscaper.escape("я"));
		assertEquals("%E2%82%AC", TextEscaper.escape("€"));
		// The surrogate pair is one code point, so it gives four bytes, not two three-byte
		// escapes.
		assertEquals("%F0%9F%98%80", TextEscaper.escape("\ud83d\ude00"));
		StringBuffer longText = new StringBuffer();
		// Each repeat adds 9 chars, so 40 repeats give a 360-char input.
		for (int i = 0; i < 40; i++) {
			longText.append("я € a \ud83d\ude00 ");
		}
		assertEquals(URLEncoder.encode(longText.toString(), StandardCharsets.UTF_8), TextEscaper.escape(longText.toString()));
	}
}
