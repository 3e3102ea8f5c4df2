/**
 * Provides three static text helpers. Two of them rewrite single characters in a copy of the
 * input. The third extracts quoted values from text shaped like ["a"] ,["b"]] and joins them with
 * spaces. The parsing helpers share the static position and stopParsing fields, so they work only
 * after readQuotedItems has reset them and located the first quote.
 */
public final class StringTransforms {
    // Izņem no virknes burtu 'n'.
    public static String removeLetterN(String input) {
        if (input == null) return null;
        StringBuffer sb = new StringBuffer(input);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == 'n') {
                sb.deleteCharAt(i);
                // Deleting shifts the next character into index i, so stepping back makes it get
                // checked too; "nna" becomes "na" and then "a".
                i--;
            }
        }
        return sb.toString();
    }

    // Aizstāj visus burtus 'i' ar kirilicas burtu '\u0456' un 'I' ar '\u0406'.
    public static String replaceIWithCyrillic(String input) {
        if (input == null) return null;
        StringBuffer sb = new StringBuffer(input);
        // Only exact 'i' and 'I' change, one character for one, so the length stays the same.
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == 'i') {
                sb.setCharAt(i, '\u0456');
            } else if (sb.charAt(i) == 'I') {
                sb.setCharAt(i, '\u0406');
            }
        }
        return sb.toString();
    }

    // Nolasa pēdiņās esošos posmus un saglabā tos rezultāta virknē, nodalot ar atstarpi.
    public static String readQuotedItems(String input) {
        // Unlike the other helpers, null input gives an empty string, not null.
        if (input == null || input.length() == 0) return "";
        // The shared parse state is reset here because the helpers below read and move it.
        position = 0;
        stopParsing = false;
        StringBuffer result = new StringBuffer();
        while (position < input.length() && input.charAt(position) != '"') {
            position++;
        }
        // Text with no double quote yields "".
        if (position >= input.length()) return "";
        position++;
        // If the first quote is the last character, nothing is read and the result is "".
        if (position < input.length()) {
            result.append(readQuotedString(input));
        }
        // Example: for x["ab"] ,["c"]] the first read gives ab and stops on the quote at index 5.
        // The advance moves to index 11, the read gives c, and the next advance meets "]]" and
        // ends, giving "ab c".
        while (position < input.length() && advanceToNextItem(input)) {
            result.append(' ');
            result.append(readQuotedString(input));
        }
        // The steps below only move position toward and past a following comma, stopping early if
        // ",," is found. They never change the returned text.
        if (position < input.length()) {
            checkEmptyItem(input);
        }
        while (!stopParsing && position < input.length() - 1) {
            position++;
            if (input.charAt(position) == ',') {
                break;
            }
            if (position < input.length()) {
                checkEmptyItem(input);
            }
        }
        if (position < input.length()) {
            position++;
        }
        return result.toString();
    }

    // Pozīcija virknē
    private static int position;
    // Vai pabeigt parsēšanu
    private static boolean stopParsing;

    // Pārbauda, vai pozīcijā ir divi komati pēc kārtas (tukšs posms); ja ir, parsēšana beidzas.
    private static void checkEmptyItem(String input) {
        if (input == null) return;
        // Sets stopParsing only when position is on a comma directly followed by another comma.
        if (position < input.length() && input.charAt(position) == ',') {
            if (position + 1 < input.length() && input.charAt(position + 1) == ',') {
                stopParsing = true;
            }
        }
    }

    // Virza indeksu uz priekšu, ja virknē ir vēl posmi - vērtības.
    // Norādošs uz nākamo vērtību.
    private static boolean advanceToNextItem(String input) {
        if (input == null) return false;
        while (position < input.length()) {
            // Starting on a closing quote, this looks for ']' then any one character, then ',',
            // '[' and '"'.
            if (position + 1 < input.length() && input.charAt(position + 1) == ']') {
                position++;
                // A second ']' right after the first ends the list, leaving position on the first
                // ']'.
                if (position + 1 < input.length() && input.charAt(position + 1) == ']') {
                    return false;
                }
                if (position + 2 < input.length() && input.charAt(position + 2) == ',') {
                    if (position + 3 < input.length() && input.charAt(position + 3) == '[') {
                        if (position + 4 < input.length() && input.charAt(position + 4) == '"') {
                            // Moves from the ']' to the first character inside the next quoted
                            // value.
                            position += 5;
                            return true;
                        }
                    }
                }
            }
            position++;
        }
        // With no further item, position ends at the input length.
        return false;
    }

    // Nolasa kāda posma saturu, piem., "No-tā-ja"
    // Un virza uz priekšu indeksu, norādošu uz nākamo vērtību.
    private static String readQuotedString(String input) {
        if (input == null || position >= input.length()) return "";
        StringBuffer value = new StringBuffer();
        while (position < input.length()) {
            char currentChar = input.charAt(position);
            // The closing quote is not consumed; position stays on it so advanceToNextItem can
            // inspect what follows.
            if (currentChar == '"') {
                break;
            }
            if (currentChar == '\\') {
                if (position + 1 < input.length()) {
                    position++;
                    char nextChar = input.charAt(position);
                    switch (nextChar) {
                        case '"':
                            value.append('"');
                            break;
                        case '\\':
                            value.append('\\');
                            break;
                        case 'b':
                            value.append('\b');
                            break;
                        case 'n':
                            value.append('\n');
                            break;
                        case 'r':
                            value.append('\r');
                            break;
                        case 't':
                            value.append('\t');
                            break;
                        case 'u':
                            if (position + 4 < input.length()) {
                                try {
                                    String hexCode = input.substring(position + 1, position + 5);
                                    int codePoint = Integer.parseInt(hexCode, 16);
                                    value.append((char) codePoint);
                                    // Together with the increment at the loop end, this steps past
                                    // all four hex digits.
                                    position += 4;
                                } catch (NumberFormatException e) {
                                    value.append(nextChar);
                                }
                            } else {
                                value.append(nextChar);
                            }
                            break;
                        default:
                            // Any other escaped character is kept as is, so \/ gives /.
                            value.append(nextChar);
                            break;
                    }
                } else {
                    // A backslash as the final character is kept literally.
                    value.append(currentChar);
                }
            } else {
                value.append(currentChar);
            }
            position++;
        }
        return value.toString();
    }
}
