/*
 * Holds one source/target language pair as parallel two-slot arrays of codes, labels and flag
 * images, where index 0 is the source and index 1 the target. Each flag loads from a /countries/
 * PNG named by its label; a source label of "auto" or an empty target label leaves that flag null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CountryEntry {
    public String[] codes;
    public String[] labels;
    public Image[] flags;
    public CountryEntry(LanguagePicker languagePicker, String sourceCode, String sourceLabel, String targetCode, String targetLabel) throws IOException {
        System.out.println(new StringBuffer().append(sourceLabel).append(":").append(targetLabel).toString());
        codes = new String[2];
        labels = new String[2];
        flags  = new Image[2];
        codes[0]  = sourceCode;
        codes[1]  = targetCode;
        labels[0] = sourceLabel;
        labels[1] = targetLabel;
        if (labels[0].equals("auto")) {
            flags[0] = null;
        } else {
            // Image.createImage throws IOException when the resource is absent, and that exception
            // leaves the constructor.
            flags[0] = Image.createImage(new StringBuffer().append("/countries/").append(sourceLabel).append(".png").toString());
        }
        if (labels[1].equals("")) {
            flags[1] = null;
        } else {
            flags[1] = Image.createImage(new StringBuffer().append("/countries/").append(targetLabel).append(".png").toString());
        }
    }
}
