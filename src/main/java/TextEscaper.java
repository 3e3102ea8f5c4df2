/**
 * TextEscaper URL-encodes text.  It reuses a shared char buffer, allocated on
 * class initialization, whenever that buffer is free.
 * 
 */
final public class TextEscaper {

	/**
	 * Characters left unescaped; space is in the set so it is written as '+' rather than %20.
	 */
	private static String UNRESERVED_CHARS =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz"
			+ "0123456789" + "-_.!~*'()" + " ";	
	private static char[] HEX_DIGITS = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	private static byte[] HEX_VALUES = new byte['f' + 1];
	
	private static boolean[] NEEDS_ESCAPE;
	private static char[] scratchBuffer = new char[100];
	private static boolean scratchInUse = false;

	static {
		//Generate the lookup tables
		NEEDS_ESCAPE = new boolean[128];
		// Every code starts as needing escape and the unreserved ones are then cleared, so encode
		// checks a character with one lookup.
		for(int i = 0; i < NEEDS_ESCAPE.length; i++)
			NEEDS_ESCAPE[i] = true;
		for(int j = 0; j < UNRESERVED_CHARS.length(); j++)
			NEEDS_ESCAPE[UNRESERVED_CHARS.charAt(j)] = false;
		int k = 0;
		for(; k < HEX_VALUES.length; k++)
			HEX_VALUES[k] = -1;
		// Maps the ASCII codes of hex digits to their values, for example 'B' (66) to 11; all
		// other codes hold -1.
		for(k = '0'; k <= '9'; k++)
			HEX_VALUES[k] = (byte)(k - '0');
		for(k = 'A'; k <= 'F'; k++)
			HEX_VALUES[k] = (byte)(10 + k - 'A');
		for(k = 'a'; k <= 'f'; k++)
			HEX_VALUES[k] = (byte)(10 + k - 'a');
	}

	/**
	 * A first pass sizes the StringBuffer: 1 or 3 characters per single-byte char, 6 or 9 for two
	 * or three UTF-8 bytes; the second pass writes them.
	 */
	public static String escape(String s) {
		
		int slen = s.length();
		int buflen = 0;
		int i = 0;
		char c;
		while(i < slen) {
			if((c = s.charAt(i++)) >= 0 && c <= 127) {
				if(NEEDS_ESCAPE[c])
					buflen += 3;
				else
					buflen++;
			} else
			if(c >= '\u0800')
				buflen += 9;
			else
				buflen += 6;
		}
		StringBuffer result = new StringBuffer(buflen);
		int j = 0;
		char buffer[] = null;	
		// Claims the shared buffer under its lock; a call that finds it busy uses a fresh 100-char
		// array instead.
		synchronized(scratchBuffer)
		{
			buffer = scratchInUse ? new char[100] : scratchBuffer;
			scratchInUse = true;
			i = 0;
		}
		do {
			if(i >= slen)
				break;
			char c0;
			if((c0 = s.charAt(i)) >= 0 && c0 <= 127) {
				if(NEEDS_ESCAPE[c0]) {
					buffer[j++] = '%';
					buffer[j++] = HEX_DIGITS[c0 >> 4];
					buffer[j++] = HEX_DIGITS[c0 & 15];
				} else {
					buffer[j++] = c0 != ' ' ? c0 : '+';
				}
			} else
			if(c0 >= '\uD800' && c0 <= '\uDBFF' && i + 1 < slen && s.charAt(i + 1) >= '\uDC00' && s.charAt(i + 1) <= '\uDFFF') {
				// A surrogate pair is one code point from U+10000 up: four UTF-8 bytes, 11110xxx
				// then three 10xxxxxx, each written as %XX.
				int cp = 0x10000 + (c0 - 0xd800 << 10) + (s.charAt(++i) - 0xdc00);
				int b = 0xf0 | cp >> 18;
				for(int shift = 12; ; shift -= 6) {
					buffer[j++] = '%';
					buffer[j++] = HEX_DIGITS[b >> 4];
					buffer[j++] = HEX_DIGITS[b & 15];
					if(shift < 0)
						break;
					b = 0x80 | cp >> shift & 63;
				}
			} else
			if(c0 >= '\u0800') {
				// U+0800 and above become three UTF-8 bytes, 1110xxxx then two 10xxxxxx, each
				// written as %XX.
				buffer[j++] = '%';
				buffer[j++] = HEX_DIGITS[((0xe0 | c0 >> 12 & 15) & 240) >> 4];
				buffer[j++] = HEX_DIGITS[(0xe0 | c0 >> 12 & 15) & 15];
				buffer[j++] = '%';
				buffer[j++] = HEX_DIGITS[((0x80 | c0 >> 6 & 63) & 240) >> 4];
				buffer[j++] = HEX_DIGITS[(0x80 | c0 >> 6 & 63) & 15];
				buffer[j++] = '%';
				buffer[j++] = HEX_DIGITS[((0x80 | c0 & 63) & 240) >> 4];
				buffer[j++] = HEX_DIGITS[(0x80 | c0 & 63) & 15];
			} else {
				// Two UTF-8 bytes: é (U+00E9) gives 0xC0|3 and 0x80|0x29, written %C3%A9.
				buffer[j++] = '%';
				buffer[j++] = HEX_DIGITS[((0xc0 | c0 >> 6 & 31) & 240) >> 4];
				buffer[j++] = HEX_DIGITS[(0xc0 | c0 >> 6 & 31) & 15];
				buffer[j++] = '%';
				buffer[j++] = HEX_DIGITS[((0x80 | c0 & 63) & 240) >> 4];
				buffer[j++] = HEX_DIGITS[(0x80 | c0 & 63) & 15];
			}
			// Flushing above 87 leaves room for the 12 characters one char or surrogate pair can add,
			// so j stays at most 99 in the 100-char buffer.
			if(j > 87) {
				result.append(buffer, 0, j);
				j = 0;
			}
			i++;
		} while(true);
		result.append(buffer, 0, j);
		if(buffer == scratchBuffer)
			synchronized(scratchBuffer)
			{
				scratchInUse = false;
			}
		return result.toString();
	}
}
