/*
 * Holds one row of the language list: a name, a code and a flag image for each column. Flags come
 * from the canvas array through getFlags by 1-based number, so number n reads index n - 1. The
 * code "auto" on the left or flag number -1 on the right leaves that flag null.
 */
import javax.microedition.lcdui.Image;

public final class LanguageItem

{
   public String[] names;
   private String[] codes;
   public Image[] flags;

   public LanguageItem(final LanguageCanvas languageCanvas, final String firstName, final String firstCode, final int firstFlag, final String secondName, final String secondCode, final int secondFlag) {
      System.out.println(firstCode + ":" + secondCode);
      this.names = new String[2];
      this.codes = new String[2];
      this.flags = new Image[2];
      this.names[0] = firstName;
      this.names[1] = secondName;
      this.codes[0] = firstCode;
      this.codes[1] = secondCode;
      if (this.codes[0].equals("auto")) {
         this.flags[0] = null;
      }
      else {
         this.flags[0] = LanguageCanvas.getFlags(languageCanvas)[firstFlag - 1];
      }
      if (secondFlag == -1) {
         this.flags[1] = null;
      }
      else {
         this.flags[1] = LanguageCanvas.getFlags(languageCanvas)[secondFlag - 1];
      }
   }
}
