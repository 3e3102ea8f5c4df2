/**
 * Pulls the translated text out of a JSON response by scanning characters with one static cursor
 * instead of a full parser. parseTranslation resets the cursor and skips to the first quote. It
 * then alternates readJsonString, which decodes up to the next unescaped quote, with
 * advanceToNextString, which seeks the pattern that opens the next segment. Because the cursor is
 * static, parses must not overlap. Two helpers edit strings separately: one deletes every 'n', the
 * other maps Latin i/I to Cyrillic.
 */
public final class TranslationParser {
    /**
     * Shared by all three parsing methods and reset only when parseTranslation starts.
     */
    private static int pos = 0;

    public static String stripLetterN(String input) {
        StringBuffer result = new StringBuffer(input);
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) == 'n') {
                result.deleteCharAt(i);
                // Step back so the character shifted into slot i is checked too; "nnx" becomes
                // "x".
                i--;
            }
        }
        return result.toString();
    }

    public static String swapLatinIForCyrillic(String input) {
        StringBuffer result = new StringBuffer(input);
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) == 'i') {
                result.setCharAt(i, 'і'); // Cyrillic i
            }
            if (result.charAt(i) == 'I') {
                result.setCharAt(i, 'І'); // Cyrillic I
            }
        }
        return result.toString();
    }

    // Joins the quoted text segments of the translate response, separated by spaces.
    public static String parseTranslation(String json) {
        pos = 0;
        StringBuffer translation = new StringBuffer();
        // The input must contain a quote, or charAt throws once pos passes the end.
        while (json.charAt(pos) != '"') {
            pos++;
        }
        // Skip the opening quote so reading starts on the first content character.
        pos++;
        translation.append(readJsonString(json));
        // For [["Hello","x"],["world","y"]] the segments "Hello" and "world" are read, giving
        // "Hello world".
        while (advanceToNextString(json)) {
            translation.append(' ');
            translation.append(readJsonString(json));
        }
        if (pos < json.length() && json.charAt(pos) == ',' && pos + 1 < json.length()) {
            json.charAt(pos + 1);
        }
        return translation.toString();
    }

    private static boolean advanceToNextString(String json) {
        while (pos < json.length()) {
            pos++;
            if (pos < json.length() && json.charAt(pos) == ']') {
                // "]]" closes the outer list, so no segments remain.
                if (pos + 1 < json.length() && json.charAt(pos + 1) == ']') {
                    return false;
                }
                // Only the exact sequence ],[" counts as a new segment; anything else resumes the
                // scan from the current position.
                pos++;
                if (pos < json.length() && json.charAt(pos) == ',') {
                    pos++;
                    if (pos < json.length() && json.charAt(pos) == '[') {
                        pos++;
                        if (pos < json.length() && json.charAt(pos) == '"') {
                            pos++;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static String readJsonString(String json) {
        StringBuffer value = new StringBuffer();
        while (pos < json.length()) {
            char current = json.charAt(pos);
            // The closing quote is left unconsumed, so advanceToNextString starts scanning from
            // it.
            if (current == '"') {
                break;
            }
            if (current == '\\') {
                pos++;
                if (pos < json.length()) {
                    char next = json.charAt(pos);
                    switch (next) {
                        case 'n':
                            value.append("\n");
                            break;
                        case 'r':
                            value.append("\r");
                            break;
                        case 'b':
                            value.append("\b");
                            break;
                        case 't':
                            value.append("\t");
                            break;
                        case '\\':
                            value.append("\\");
                            break;
                        case '"':
                            value.append("\"");
                            break;
                        default:
                            value.append(next);
                            break;
                    }
                } else {
                    // A backslash at the very end of the input is kept as a literal.
                    value.append(current);
                }
            } else {
                value.append(current);
            }
            pos++;
        }
        return value.toString();
    }
}
