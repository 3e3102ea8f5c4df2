/*
 * A full-screen browser canvas that lists storage roots, folders and .txt files through the file
 * connection API. It either loads a chosen text file into TranslateCanvas.sourceText and starts
 * Main.translateTask, or writes TranslateCanvas.translatedText to a new .txt file named in a TextBox. Key
 * and pointer callbacks only set flags or indices; run(), started on its own thread, polls those
 * flags every 50 ms, moves the selection, opens entries and requests repaints. refreshList()
 * rebuilds items from currentPath, and enterDirectory() changes currentPath before calling it.
 * exit() stops the loop, sets TranslateCanvas.running, starts a thread on Main.canv and shows the
 * screen kept at construction.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FileSelector extends Canvas implements Runnable, CommandListener {
   /**
    * Width seen by the last init(); run() calls init() again when getWidth() no longer matches, so
    * images and row counts follow a size change.
    */
   private int screenWidth;
   private TextBox nameBox;
   private Command saveCommand;
   private Command backCommand;
   private Vector items = new Vector();
   /**
    * Row width, getWidth() minus 6; the selection background is this wide and labels get this
    * minus 20 pixels.
    */
   private int itemTextWidth;
   /**
    * Loop flag for run(); only exit() clears it, which ends the selector's thread.
    */
   private boolean running = true;
   private Image selectionBackground;
   private Image headerImage;
   private Image upIcon;
   private Image folderIcon;
   private Image fileIcon;
   private Image diskIcon;
   /**
    * Set by key and pointer callbacks and cleared by run() once acted on, or by keyReleased() if
    * the key is let go first.
    */
   private boolean upPressed;
   private boolean downPressed;
   private boolean firePressed;
   private boolean rightSoftPressed;
   private boolean leftSoftPressed;
   /**
    * Set by anything that changes what is drawn; run() repaints and clears it, so changes are
    * batched into at most one repaint per 50 ms pass.
    */
   private boolean needsRepaint = true;
   private String title = TranslateCanvas.uiStrings[26];
   /**
    * Number of 22-pixel rows that fit between the 26-pixel top and bottom margins, set in init();
    * a height of 320 gives (320-52)/22 = 12.
    */
   private int visibleCount;
   /**
    * First row drawn; rows topIndex to topIndex+visibleCount-1 are on screen.
    */
   private int topIndex;
   private int selectedIndex = 0;
   /**
    * Thumb height is a third of the screen; scrollbarY is recomputed in each paint() and read by
    * pointerPressed() to keep the grab offset.
    */
   private int scrollbarHeight;
   private int scrollbarY;
   private boolean draggingScrollbar = false;
   private int dragOffset;
   private String currentPath = "/";
   /**
    * True when saving is offered: set in a directory only when TranslateCanvas.translatedText is non-empty,
    * cleared at the root list.
    */
   private boolean inputAvailable = false;
   private Displayable returnDisplayable;

   /**
    * Rebuilds items for currentPath and resets selection and scroll to the top. At the root it
    * adds each root name ending in '/' with the disk icon, in listing order. Elsewhere it keeps
    * subfolders (names ending in '/') and names ending in .txt, sorts each group and adds folders
    * before files. ".." always comes first, and if the directory cannot be opened it is the only
    * entry.
    */
   private synchronized void refreshList() {
      this.selectedIndex = 0;
      this.topIndex = 0;
      // 1 while listing roots, so directory-like entries go straight into items with the disk icon
      // instead of being collected for sorting.
      int rootMode = 0;
      this.title = this.currentPath;
      Enumeration entries = null;
      FileConnection connection = null;
      this.items.removeAllElements();
      if ("/".equals(this.currentPath)) {
         this.addItem("..", this.upIcon);
         entries = FileSystemRegistry.listRoots();
         rootMode = 1;
         this.inputAvailable = false;
      } else {
         try {
            System.out.println(new StringBuffer().append("file:///").append(this.currentPath).append(this.nameBox).toString());
            // list() gives the entry names, with subdirectories ending in '/'. If open() or list()
            // throws, entries stays null and the code below at most closes the connection.
            entries = (connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(this.currentPath).toString())).list();
            rootMode = 0;
            // Saving is offered only when there is text in TranslateCanvas.translatedText to write.
            if (!"".equals(TranslateCanvas.translatedText)) {
               this.inputAvailable = true;
            }
         } catch (IOException e) {
         }

         // Added after the try so ".." appears even when listing fails, letting the user go back.
         this.addItem("..", this.upIcon);
      }

      if (entries == null) {
         if (connection != null) {
            try {
               connection.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      } else {
         Vector folders = new Vector();
         Vector files = new Vector();
         while (entries.hasMoreElements()) {
            String entry = (String)entries.nextElement();
            // The .txt test is case-sensitive; any other name is dropped.
            if (entry.charAt(entry.length() - 1) == '/') {
               if (rootMode == 1) {
                  this.addItem(entry, this.diskIcon);
               } else {
                  folders.addElement(entry);
               }
            } else if (entry.endsWith(".txt")) {
               files.addElement(entry);
            }
         }

         // Gnome sort of folder and file names
         String tmp;
         // i is the position being checked and next is where to resume once a swap has walked back
         // to the front; lists of fewer than two names skip the loop. Order is String.compareTo,
         // by char value. For ["b/","a/","c/"]: i=1 swaps to ["a/","b/","c/"], i drops to 0 and
         // resumes at 2, which is in order, and the loop ends at i=3.
         int i = 1;
         int next = 2;
         while (i < folders.size()) {
            if (folders.elementAt(i - 1).toString().compareTo(folders.elementAt(i).toString()) <= 0) {
               i = next++;
               continue;
            }
            tmp = folders.elementAt(i - 1).toString();
            folders.setElementAt(folders.elementAt(i).toString(), i - 1);
            folders.setElementAt(tmp, i);
            if (--i == 0) {
               i = next++;
            }
         }

         // Same sort over the .txt names.
         i = 1;
         next = 2;
         while (i < files.size()) {
            if (files.elementAt(i - 1).toString().compareTo(files.elementAt(i).toString()) <= 0) {
               i = next++;
               continue;
            }
            tmp = files.elementAt(i - 1).toString();
            files.setElementAt(files.elementAt(i).toString(), i - 1);
            files.setElementAt(tmp, i);
            if (--i == 0) {
               i = next++;
            }
         }

         for(i = 0; i < folders.size(); ++i) {
            this.addItem((String)folders.elementAt(i), this.folderIcon);
         }

         for(i = 0; i < files.size(); ++i) {
            this.addItem((String)files.elementAt(i), this.fileIcon);
         }

         // refreshList() does not set needsRepaint, so it requests the repaint itself.
         System.gc();
         this.repaint();
         if (connection != null) {
            try {
               connection.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }
   }

   /**
    * Moves currentPath by one step and relists. At the root, ".." leaves through exit() instead,
    * and any other name becomes the whole path. Elsewhere ".." cuts back to the previous '/',
    * searching from length-2 to skip the trailing slash: "SD/Music/" finds index 2 and becomes
    * "SD/", while "SD/" finds none and returns to "/". Other names are appended; run() only passes
    * names ending in '/' or "..".
    */
   public final void enterDirectory(String name) {
      boolean exited = false;
      if (this.currentPath.equals("/")) {
         if (name.equals("..")) {
            this.exit(false);
            exited = true;
         }

         this.currentPath = name;
      } else if (name.equals("..")) {
         int slash;
         if ((slash = this.currentPath.lastIndexOf('/', this.currentPath.length() - 2)) != -1) {
            this.currentPath = this.currentPath.substring(0, slash + 1);
         } else {
            this.currentPath = "/";
         }
      } else {
         this.currentPath = new StringBuffer().append(this.currentPath).append(name).toString();
      }

      // After exit() the list is not rebuilt, since the selector is no longer shown.
      if (!exited) {
         this.refreshList();
      }

   }

   /**
    * paint() and run() read the row back as text (name) and icon (may be null).
    */
   private void addItem(String name, Image icon) {
      this.items.addElement(new FileEntry(this, name, icon));
   }

   /**
    * Back returns to this canvas. Save, with a non-empty name, passes TranslateCanvas.translatedText through
    * TextCodec.encode and writes the bytes to currentPath plus the name plus ".txt". With an
    * empty name nothing happens and the TextBox stays shown.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (displayable == this.nameBox && command == this.backCommand) {
         Main.display.setCurrent(this);
      }

      if (displayable == this.nameBox && command == this.saveCommand && !"".equals(this.nameBox.getString())) {
         this.nameBox.setTitle(TranslateCanvas.uiStrings[22]);
         String path = new StringBuffer().append("file:///").append(this.currentPath).toString();
         byte[] data = TextCodec.encode(TranslateCanvas.translatedText);
         FileConnection file = null;
         boolean saved = false;

         try {
            // An existing file of that name is left untouched and nothing is written; the name box
            // then asks for another name.
            if (!(file = (FileConnection)Connector.open(new StringBuffer().append(path).append(this.nameBox.getString()).append(".txt").toString())).exists()) {
               file.create();
               DataOutputStream out;
               (out = file.openDataOutputStream()).write(data, 0, data.length);
               out.flush();
               out.close();
               file.close();
               saved = true;
            } else {
               this.nameBox.setTitle(TranslateCanvas.uiStrings[25]);
            }
         } catch (IOException e) {
            e.printStackTrace();
            this.nameBox.setTitle(e.toString());
            return;
         } finally {
            // Runs after a write, after finding an existing file and after an IOException alike;
            // only a written file returns the user to the previous screen.
            try {
               if (file != null) {
                  file.close();
               }
            } catch (IOException e) {
            }
            if (saved) {
               this.exit(false);
            }
         }

      }
   }

   /**
    * Returns to whatever the display shows when the selector is built.
    */
   public FileSelector() {
      this.returnDisplayable = Display.getDisplay(Main.midlet).getCurrent();
      this.init();
   }

   /**
    * Returns to the given screen instead.
    */
   public FileSelector(Displayable previous) {
      this.returnDisplayable = previous;
      this.init();
   }

   /**
    * Only records flags for run(). The game actions UP, DOWN and FIRE set their flags; raw codes -6
    * and -7 set the left and right soft-key flags.
    */
   protected final void keyPressed(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      case Canvas.UP:
         this.upPressed = true;
         break;
      case Canvas.DOWN:
         this.downPressed = true;
         break;
      case Canvas.FIRE:
         this.firePressed = true;
      }

      if (keyCode == -6) {
         this.leftSoftPressed = true;
      }

      if (keyCode == -7) {
         this.rightSoftPressed = true;
      }

   }

   /**
    * A press released before run()'s next pass is cleared here and so never acted on.
    */
   protected final void keyReleased(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      case Canvas.UP:
         this.upPressed = false;
         break;
      case Canvas.DOWN:
         this.downPressed = false;
         break;
      case Canvas.FIRE:
         this.firePressed = false;
      }

      if (keyCode == -6) {
         this.leftSoftPressed = false;
      }

      if (keyCode == -7) {
         this.rightSoftPressed = false;
      }

   }

   /**
    * Tapping between y=26 and height-26, left of the 20-pixel scrollbar strip, picks row (y -
    * listTop - 26)/22 + topIndex, clamped to the items; tapping the row already selected acts as
    * fire. With height 320 and 12 rows, listTop=(320-52-264)/2=2, so y=100 gives (100-28)/22 = row
    * 3 past topIndex.
    */
   protected final void pointerPressed(int x, int y) {
      if (y >= 26 && y < this.getHeight() - 26) {
         if (x < this.getWidth() - 20) {
            int offset = (this.getHeight() - 52 - 22 * this.visibleCount) / 2;
            offset = (y - offset - 26) / 22 + this.topIndex;
            if ((offset = Math.min(Math.max(0, offset), this.items.size() - 1)) == this.selectedIndex) {
               this.firePressed = true;
            }

            this.selectedIndex = offset;
            this.needsRepaint = true;
         } else {
            this.draggingScrollbar = true;
            // Keeps where in the thumb the grab happened so dragging holds that distance.
            this.dragOffset = y - this.scrollbarY;
            this.needsRepaint = true;
         }
      }

      // The bottom 24 pixels split into thirds: right exits, middle acts as fire, left opens the
      // name box when saving is offered. getWidth()/3 << 1 is two thirds of the width.
      if (y >= this.getHeight() - 24 && x >= this.getWidth() / 3 << 1) {
         this.exit(false);
      }

      if (y >= this.getHeight() - 24 && x < this.getWidth() / 3 << 1 && x > this.getWidth() / 3) {
         this.firePressed = true;
      }

      if (y >= this.getHeight() - 24 && x <= this.getWidth() / 3 && this.inputAvailable) {
         Main.display.setCurrent(this.nameBox);
      }

   }

   /**
    * Turns the thumb's new top, less the 26 px header, into a first row; x is reused for the
    * result. Each row is (height - 52 - scrollbarHeight)/(items - visibleCount) pixels,
    * integer-divided and at least 1, clamped to 0..items-visibleCount. Height 320, thumb 106, 30
    * items, 12 visible: 162/18 = 9 pixels per row, so y - dragOffset = 71 gives row 5.
    */
   protected final void pointerDragged(int x, int y) {
      if (this.draggingScrollbar) {
         if (this.items.size() > this.visibleCount) {
            x = (y - this.dragOffset - 26) / Math.max(1, (this.getHeight() - 52 - this.scrollbarHeight) / (this.items.size() - this.visibleCount));
            x = Math.min(Math.max(0, x), this.items.size() - this.visibleCount);
         } else {
            x = 0;
         }

         System.out.println(new StringBuffer().append("s=").append(x).toString());
         this.topIndex = x;
         this.needsRepaint = true;
      }

   }

   /**
    * Ends any drag and redraws the thumb in its idle colors.
    */
   protected final void pointerReleased(int x, int y) {
      this.draggingScrollbar = false;
      this.needsRepaint = true;
   }

   /**
    * Draws the visible rows, then the header and footer over them, then the scrollbar. Rows are 22
    * pixels tall from 26 + listTop, where listTop centers visibleCount rows between the bars. The
    * selected row gets the prebuilt background and its own text color.
    */
   protected final synchronized void paint(Graphics g) {
      // A font 22 pixels or taller would not fit a row, so the small plain system font is used
      // instead.
      if (g.getFont().getHeight() >= 22) {
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      }

      g.setColor(14282448);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(0);
      int listTop = (this.getHeight() - 52 - 22 * this.visibleCount) / 2;
      int end = Math.min(this.topIndex + this.visibleCount, this.items.size());

      for(int i = this.topIndex; i < end; ++i) {
         if (i == this.selectedIndex) {
            g.drawImage(this.selectionBackground, 1, 26 + (i - this.topIndex) * 22 + listTop, 0);
            g.setColor(16777215);
         } else {
            g.setColor(3170597);
         }

         // Centers text in the row; a 16-pixel font gives (22-16)/2 = 3.
         int textY = (22 - g.getFont().getHeight()) / 2;
         if (((FileEntry)this.items.elementAt(i)).icon != null) {
            int iconY = (22 - ((FileEntry)this.items.elementAt(i)).icon.getHeight()) / 2;
            g.drawImage(((FileEntry)this.items.elementAt(i)).icon, 2, iconY + 26 + (i - this.topIndex) * 22 + listTop, 0);
         }

         int textBaseY = textY + 26 + (i - this.topIndex) * 22 + listTop;
         int textWidth = this.itemTextWidth - 20;

         // Draw the label clipped, cut at the end with "..." when too wide
         byte textX = 19;
         String label = ((FileEntry)this.items.elementAt(i)).text;
         // The clip is saved so it can be restored after limiting drawing to the label box.
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipW = g.getClipWidth();
         int clipH = g.getClipHeight();
         g.setClip(19, textBaseY, textWidth, g.getFont().getHeight());

         // The first j whose prefix plus "..." is too wide gives idx = j - 1, the prefix before
         // it. If j=1 already overflows only "..." is drawn. The last character is never tried,
         // and when nothing overflows the full label is drawn, still clipped.
         int idx = -1;
         for(int j = 1; j < label.length() - 1; ++j) {
            if (g.getFont().stringWidth(new StringBuffer().append(label.substring(0, j)).append("...").toString()) > textWidth) {
               idx = j - 1;
               break;
            }
         }

         if (idx != -1) {
            g.drawString(new StringBuffer().append(label.substring(0, idx)).append("...").toString(), textX, textBaseY, 20);
         } else {
            g.drawString(label, textX, textBaseY, 20);
         }

         g.setClip(clipX, clipY, clipW, clipH);
      }

      // The header tile also serves as the footer, anchored at the bottom (BOTTOM|LEFT, 36); both
      // cover rows that reach past the list area.
      g.drawImage(this.headerImage, 0, 0, 0);
      g.drawImage(this.headerImage, 0, this.getHeight(), 36);
      g.setColor(16777215);
      // The title is the current path, trimmed from its start so the deepest folder stays visible.
      drawEllipsisStart(this.title, this.getWidth() / 2, (24 - g.getFont().getHeight()) / 2, this.getWidth() - 4, g);
      // Footer labels sit in the same thirds that pointerPressed() tests; the left one only when
      // saving is offered.
      g.drawString(TranslateCanvas.uiStrings[23], this.getWidth() / 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 17);
      g.drawString(TranslateCanvas.uiStrings[1], this.getWidth() - 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 24);
      if (this.inputAvailable) {
         g.drawString(TranslateCanvas.uiStrings[24], 2, this.getHeight() - 24 + (24 - g.getFont().getHeight()) / 2, 20);
      }

      if (!this.draggingScrollbar) {
         g.setColor(7970414);
      } else {
         g.setColor(10077835);
      }

      // The thumb moves in whole steps of (height - 52 - scrollbarHeight)/(items - visibleCount)
      // pixels per row; topIndex 0 places it at the top without that division.
      this.scrollbarY = 26;
      if (this.topIndex == 0) {
         this.scrollbarY = 26;
      } else {
         this.scrollbarY = 26 + (this.getHeight() - 52 - this.scrollbarHeight) / (this.items.size() - this.visibleCount) * this.topIndex;
      }

      g.fillRect(this.getWidth() - 4, this.scrollbarY, 3, this.scrollbarHeight);
      if (!this.draggingScrollbar) {
         g.setColor(10534806);
      } else {
         g.setColor(12442802);
      }

      // Single pixels in the second color mark the thumb's four corners.
      g.fillRect(this.getWidth() - 4, this.scrollbarY, 1, 1);
      g.fillRect(this.getWidth() - 2, this.scrollbarY, 1, 1);
      g.fillRect(this.getWidth() - 4, this.scrollbarY + this.scrollbarHeight - 1, 1, 1);
      g.fillRect(this.getWidth() - 2, this.scrollbarY + this.scrollbarHeight - 1, 1, 1);
   }

   /**
    * Draws text centered at x (TOP|HCENTER, 17). Suffixes are tried from the shortest up with
    * "..." in front; the first that overflows maxWidth sets idx = i + 1, the previous suffix,
    * which fit. Text whose every tested suffix fits is drawn whole.
    */
   private static void drawEllipsisStart(String text, int x, int y, int maxWidth, Graphics g) {
      int idx = -1;

      int i;
      for(i = text.length(); i > 0; --i) {
         if (g.getFont().stringWidth(new StringBuffer().append("...").append(text.substring(i)).toString()) > maxWidth) {
            idx = i + 1;
            break;
         }
      }

      if (idx != -1) {
         g.drawString(new StringBuffer().append("...").append(text.substring(idx)).toString(), x, y, 17);
      } else {
         g.drawString(text, x, y, 17);
      }

   }

   /**
    * Clearing running ends run(), and Main.canv gets a new thread before returnDisplayable is
    * shown again.
    */
   private void exit(boolean unused) {
      this.running = false;
      TranslateCanvas.running = true;
      (new Thread(Main.canv)).start();
      Display.getDisplay(Main.midlet).setCurrent(this.returnDisplayable);
   }

   /**
    * Builds everything sized to the current screen; run() calls it again after a width change. The
    * selection background repeats the el.png tile at every x across itemTextWidth by 22 pixels,
    * and the header repeats head.png across the full width, 24 pixels tall. An exception is caught
    * and ignored, so fields after the failing step keep earlier values (null or 0 on the first
    * call).
    */
   private void init() {
      this.setFullScreenMode(true);
      this.screenWidth = this.getWidth();
      this.itemTextWidth = this.getWidth() - 6;
      // Name box takes up to 1024 characters of any kind; Save and Back are handled by
      // commandAction().
      this.nameBox = new TextBox(TranslateCanvas.uiStrings[25], "", 1024, TextField.ANY);
      this.saveCommand = new Command(TranslateCanvas.uiStrings[0], Command.OK, 1);
      this.backCommand = new Command(TranslateCanvas.uiStrings[1], Command.BACK, 2);
      this.nameBox.addCommand(this.saveCommand);
      this.nameBox.addCommand(this.backCommand);
      this.nameBox.setCommandListener(this);

      try {
         Image tile = Image.createImage("/res/el.png");
         this.selectionBackground = Image.createImage(this.itemTextWidth, 22);
         Graphics g = this.selectionBackground.getGraphics();

         int i;
         for(i = 0; i < this.itemTextWidth; ++i) {
            g.drawImage(tile, i, 0, 0);
         }

         g.setColor(14282448);
         // Corners take the color paint() fills the page with, so they blend into it.
         g.fillRect(0, 0, 1, 1);
         g.fillRect(0, 21, 1, 1);
         g.fillRect(this.itemTextWidth - 1, 0, 1, 1);
         g.fillRect(this.itemTextWidth - 1, 21, 1, 1);
         Image headTile = Image.createImage("/res/head.png");
         this.headerImage = Image.createImage(this.getWidth(), 24);
         g = this.headerImage.getGraphics();

         for(i = 0; i < this.headerImage.getWidth(); ++i) {
            g.drawImage(headTile, i, 0, 0);
         }

         this.upIcon = Image.createImage("/res/up.png");
         this.diskIcon = Image.createImage("/res/disk.png");
         this.folderIcon = Image.createImage("/res/folder.png");
         // .txt entries use the mp3.png image as their icon.
         this.fileIcon = Image.createImage("/res/mp3.png");
         this.visibleCount = (this.getHeight() - 52) / 22;
         // A 320-pixel screen gives a 106-pixel thumb.
         this.scrollbarHeight = this.getHeight() / 3;
         System.out.println(new StringBuffer().append("Max items:").append(this.visibleCount).toString());
      } catch (Exception e) {
      }

   }

   /**
    * Polls every 50 ms until exit() clears running. Up and down move one row with wrap-around and
    * scroll only as far as needed to keep the selection visible. The right soft key exits; the
    * left one opens the name box only when saving is offered.
    */
   public final void run() {
      while(this.running) {
         if (this.screenWidth != this.getWidth()) {
            this.init();
            this.repaint();
         }

         if (this.upPressed) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = this.items.size() - 1;
               // Wrapping to the last row shows the last page: 30 items and 12 rows give topIndex
               // 18; lists that fit keep 0.
               this.topIndex = Math.max(0, -(this.visibleCount - this.items.size()));
            }

            if (this.selectedIndex < this.topIndex) {
               --this.topIndex;
            }

            this.needsRepaint = true;
            this.upPressed = false;
         }

         if (this.downPressed) {
            ++this.selectedIndex;
            if (this.selectedIndex > this.items.size() - 1) {
               this.selectedIndex = 0;
               this.topIndex = 0;
            }

            // Stepping just past the last visible row scrolls one row; wrapping to 0 resets the
            // view instead.
            if (this.selectedIndex == this.topIndex + this.visibleCount) {
               ++this.topIndex;
            }

            this.needsRepaint = true;
            this.downPressed = false;
         }

         if (this.firePressed) {
            // Entries not ending in '/' and not ".." can only be .txt files; folders and ".." go
            // to enterDirectory().
            if (!((FileEntry)this.items.elementAt(this.selectedIndex)).text.endsWith("/") && !((FileEntry)this.items.elementAt(this.selectedIndex)).text.equals("..")) {
               String path = new StringBuffer().append("file:///").append(this.currentPath).append(((FileEntry)this.items.elementAt(this.selectedIndex)).text).toString();

               try {
                  FileConnection connection;
                  InputStream in;
                  // The buffer is the file's size plus one spare zero byte, filled up to the
                  // file's end, then handed to TextCodec.decode with "UTF-8", which stops at the
                  // zero.
                  byte[] bytes = new byte[(int)(connection = (FileConnection)Connector.open(path)).fileSize() + 1];
                  in = connection.openInputStream();
                  int length = 0;
                  int count;
                  while ((count = in.read(bytes, length, bytes.length - 1 - length)) > 0) {
                     length += count;
                  }
                  in.close();
                  connection.close();
                  path = TextCodec.decode(bytes, "UTF-8");
                  // Non-blank text becomes TranslateCanvas.sourceText, translatedText takes
                  // TranslateCanvas.uiStrings[18], and after exit() Main.translateTask starts on a
                  // new thread; blank files and any failure only exit.
                  if (!"".equals(path.trim())) {
                     TranslateCanvas.sourceText = path;
                     TranslateCanvas.translatedText = TranslateCanvas.uiStrings[18];
                     this.exit(false);
                     (new Thread(Main.translateTask)).start();
                  } else {
                     this.exit(false);
                  }
               } catch (Exception e) {
                  this.exit(false);
               }
            } else {
               this.enterDirectory(((FileEntry)this.items.elementAt(this.selectedIndex)).text);
            }

            this.firePressed = false;
         }

         if (this.rightSoftPressed) {
            this.exit(false);
            this.rightSoftPressed = false;
         }

         // Without a save option the left soft-key flag stays set until the key is released.
         if (this.leftSoftPressed && this.inputAvailable) {
            Main.display.setCurrent(this.nameBox);
            this.leftSoftPressed = false;
         }

         if (this.needsRepaint) {
            this.repaint();
            this.needsRepaint = false;
         }

         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }

         System.gc();
      }
   }
}
