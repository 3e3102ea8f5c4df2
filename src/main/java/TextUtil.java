import javax.microedition.lcdui.Image;

public class TextUtil {
    public String label;
    public Image icon;

    public TextUtil(String label, Image icon) {
        this.label = label;
        this.icon = icon;
    }
    public TextUtil() {
    }
    /**
     * Returns null for null input; every other character passes through unchanged.
     */
    public static String mapUkrainianI(String text) {
        if (text == null) return null;
        StringBuffer sb = new StringBuffer(text);

        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == 'i') {
                sb.setCharAt(i, '\u0456'); // small і
            } else if (sb.charAt(i) == 'I') {
                sb.setCharAt(i, '\u0406'); // capital І
            }
        }
        return sb.toString();
    }
}
