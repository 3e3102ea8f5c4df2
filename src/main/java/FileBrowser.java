/*
 * A full-screen list for browsing the device file system: it lists storage roots, then folders and
 * .txt files, opens a chosen text file as the source for translation, and saves the current
 * translation as a new .txt file in the open folder. Key and pointer callbacks only set flags or
 * the selection. The run loop polls those flags every 50 ms on its own thread, then moves the
 * selection, changes directory or reads a file, and requests repaints. loadDirectory rebuilds the
 * shared entries vector from currentDir and is synchronized with paint, so paint does not draw the
 * list while it is being rebuilt. exit ends the loop and hands the display back to the screen
 * stored in previous.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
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

/**
 * Rows are 22 pixels tall and sit between a 24-pixel header and footer, with 26 pixels kept free
 * at top and bottom; maxItems is how many whole rows fit in that space.
 */
public final class FileBrowser extends Canvas
        implements Runnable, CommandListener {

    /**
     * lastWidth is the width the images were built for, and run compares it with the current width
     * to rebuild the layout when the width changes; contentWidth leaves 6 pixels on the right for
     * the scrollbar.
     */
    private int lastWidth, contentWidth;
    /**
     * Holds TextUtil rows in display order: ".." first, then disks or folders, then files;
     * selectedIndex and scrollOffset index into it.
     */
    private Vector entries = new Vector();
    private Image upIcon, folderIcon, fileIcon, diskIcon;
    /**
     * Set by the key and pointer callbacks and cleared by run once handled, so each press is acted
     * on in a single loop pass.
     */
    private boolean running = true, upPressed, downPressed, firePressed,
            backPressed, menuPressed;
    private Image highlightImage, headerImage;
    private String title = TranslateCanvas.uiStrings[26];
    /**
     * scrollOffset is the index of the first visible row; scrollbarY is the thumb top written by
     * paint and read by pointerPressed to keep the grab point while dragging.
     */
    private int scrollOffset, selectedIndex = 0, maxItems, scrollbarY, scrollbarHeight,
            dragOffset;
    /**
     * inFolder enables the save option; it turns on only when a folder was opened while there is
     * translated text.
     */
    private boolean draggingScrollbar = false, needsRepaint = true, inFolder = false;
    private Displayable previous;
    /**
     * "/" means the list of roots; other values are root and folder names joined together, each of
     * which ends in '/'.
     */
    private String currentDir = "/";
    private TextBox nameBox;
    private Command saveCommand, backCommand;

    /**
     * Rebuilds entries for currentDir and resets the selection and scroll to the top; title shows
     * the directory, or the exception text if the folder cannot be opened.
     */
    private synchronized void loadDirectory() {
        selectedIndex = 0;
        scrollOffset = 0;
        boolean root = false;
        title = currentDir;
        Enumeration list = null;
        Connection dirconn = null;
        entries.removeAllElements();
        // At "/" the list comes from the registered file system roots rather than a directory
        // connection, and the ".." row there leaves the browser (see changeDirectory).
        if ("/".equals(currentDir)) {
            addEntry("..", upIcon);
            list = FileSystemRegistry.listRoots();
            root = true;
            inFolder = false;
        } else {
            try {
                System.out.println("file:///" + currentDir + nameBox);
                dirconn = (FileConnection) Connector.open(
                        "file:///" + currentDir);
                list = ((FileConnection) dirconn).list();
                root = false;
                // Saving is offered only when there is translated text to write.
                if (!"".equals(TranslateCanvas.translatedText)) {
                    inFolder = true;
                }
            } catch (IOException e) {
                title = e.toString();
            }
            // Added after the try so the row exists even when opening fails, which lets the user
            // go back up.
            addEntry("..", upIcon);
        }
        // With no listing, the list holds only ".."; the connection, if any, is closed before
        // returning.
        if (list == null) {
            if (dirconn != null) {
                try {
                    dirconn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        Vector folders = new Vector();
        Vector files = new Vector();
        while (list.hasMoreElements()) {
            String listItem;
            // Names ending in '/' are directories: at the root they are disks, added at once in
            // the order listed, while folders are collected for sorting. Of the plain files only
            // names ending in ".txt" are kept.
            if ((listItem = ((String) list.nextElement())).charAt(listItem.length()
                    - 1) == '/') {
                if (root == true) {
                    addEntry(listItem, diskIcon);
                } else {
                    folders.addElement(listItem);
                }
            } else if (listItem.endsWith(".txt")) {
                files.addElement(listItem);
            }
        }
        // gnome sort of the folder names, then of the file names
        int pos = 1;
        // newPos remembers how far the forward scan has reached, so after an element is swapped
        // back into place the scan jumps ahead instead of stepping over sorted items again.
        // Example with b, a, c: b > a swaps to a, b, c and pos drops to 0, so pos becomes 2 and
        // newPos 3; b <= c then sets pos to 3 and the loop ends.
        int newPos = 2;
        while (pos < folders.size()) {
            // compareTo orders by char code, so names starting with an upper case letter sort
            // before lower case ones.
            if (folders.elementAt(pos - 1).toString().compareTo(folders.elementAt(
                    pos).toString()) <= 0) {
                pos = newPos++;
            } else {
                String tmp = folders.elementAt(pos - 1).toString();
                folders.setElementAt(folders.elementAt(pos).toString(), pos
                        - 1);
                folders.setElementAt(tmp, pos);
                if (--pos == 0) {
                    pos = newPos++;
                }
            }
        }
        pos = 1;
        newPos = 2;
        while (pos < files.size()) {
            if (files.elementAt(pos - 1).toString().compareTo(files.elementAt(
                    pos).toString()) <= 0) {
                pos = newPos++;
            } else {
                String tmp = files.elementAt(pos - 1).toString();
                files.setElementAt(files.elementAt(pos).toString(), pos - 1);
                files.setElementAt(tmp, pos);
                if (--pos == 0) {
                    pos = newPos++;
                }
            }
        }
        // Folders go before files, both after ".." and any disks.
        for (int i = 0; i < folders.size(); i++) {
            addEntry((String) folders.elementAt(i), folderIcon);
        }
        for (int i = 0; i < files.size(); i++) {
            addEntry((String) files.elementAt(i), fileIcon);
        }
        System.gc();
        repaint();
        // The connection stays open until the listing has been fully read.
        if (dirconn != null) {
            try {
                dirconn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves currentDir one level: ".." strips the last folder, and any other name, which ends in
     * '/', is appended; at the root the name is a disk and becomes the whole path. Example: from
     * "a/b/" the search for '/' starts before the trailing slash and finds index 1, giving "a/";
     * from "a/" none is found and the path returns to "/".
     */
    public final void changeDirectory(String name) {
        int lastSlash = -1;
        boolean skip = false;
        if (currentDir.equals("/")) {
            // At the root, ".." leaves the browser instead of loading a directory.
            if (name.equals("..")) {
                exit();
                skip = true;
            }
            currentDir = name;
        } else {
            if (name.equals("..")) {
                if ((lastSlash = currentDir.lastIndexOf('/', currentDir.length()
                        - 2)) != -1) {
                    currentDir = currentDir.substring(0, lastSlash + 1);
                } else {
                    currentDir = "/";
                }
            } else {
                currentDir = currentDir + name;
            }
        }
        if (skip == false) {
            loadDirectory();
        }
    }

    private void addEntry(String label, Image img) {
        entries.addElement(new TextUtil(label, img));
    }

    /**
     * Handles the file-name box: Back returns to the list; Save writes the current translated
     * text, encoded by TextCodec, to a new file in currentDir named by the box plus ".txt".
     */
    public final void commandAction(Command c, Displayable d) {
        if (d == nameBox) {
            if (c == backCommand) {
                Main.display.setCurrent(this);
            }
            if (c == saveCommand) {
                // An empty name does nothing and leaves the box open.
                if (!"".equals(nameBox.getString())) {
                    nameBox.setTitle(TranslateCanvas.uiStrings[22]);
                    FileConnection fconn = null;
                    String fileURL = "file:///" + currentDir;
                    byte data[] = TextCodec.encode(TranslateCanvas.translatedText);
                    boolean saved = false;
                    try {
                        fconn = ((FileConnection) Connector.open(fileURL
                                + nameBox.getString() + ".txt"));
                        if (fconn.exists() == false) {
                            fconn.create();
                            DataOutputStream os = fconn.openDataOutputStream();
                            os.write(data, 0, data.length);
                            os.flush();
                            os.close();
                            fconn.close();
                            saved = true;
                        } else {
                            // a file of that name is left as it is; the box asks for another name
                            nameBox.setTitle(TranslateCanvas.uiStrings[25]);
                        }
                    } catch (IOException ioe) {
                        // On failure the box title shows the exception and the box stays open.
                        ioe.printStackTrace();
                        nameBox.setTitle(ioe.toString());
                    } finally {
                        try {
                            if (fconn != null) {
                                fconn.close();
                            }
                        } catch (IOException e) {
                        }
                        // exit runs only after a successful write; otherwise the user stays on the
                        // box to retry or go back.
                        if (saved) {
                            exit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes whatever screen is showing now as the one exit returns to.
     */
    public FileBrowser() {
        previous = Display.getDisplay(Main.midlet).getCurrent();
        initUi();
    }

    public FileBrowser(Displayable prev) {
        previous = prev;
        initUi();
    }

    /**
     * Game actions map the arrows and fire on any key layout, while -6 and -7 are matched on the
     * raw key code, outside the switch.
     */
    protected final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.DOWN:
                downPressed = true;
                break;
            case Canvas.UP:
                upPressed = true;
                break;
            case Canvas.FIRE:
                firePressed = true;
                break;
        }
        if (keyCode == -6) {
            menuPressed = true;
        }
        if (keyCode == -7) {
            backPressed = true;
        }
    }

    /**
     * Clearing on release only matters if run has not consumed the flag yet, since run clears each
     * flag itself after acting on it.
     */
    protected final void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.DOWN:
                downPressed = false;
                break;
            case Canvas.UP:
                upPressed = false;
                break;
            case Canvas.FIRE:
                firePressed = false;
                break;
        }
        if (keyCode == -6) {
            menuPressed = false;
        }
        if (keyCode == -7) {
            backPressed = false;
        }
    }

    /**
     * The list area lies between 26 pixels from the top and 26 from the bottom, and its rightmost
     * 20 pixels grab the scrollbar. The row index undoes paint's layout: with height 320 and
     * maxItems 12, startY is (320 - 52 - 264) / 2 = 2, so a tap at y = 100 gives (100 - 2 - 26) /
     * 22 = 3, plus scrollOffset, clamped to the list. Tapping the already selected row opens it.
     */
    protected final void pointerPressed(int x, int y) {
        if (y >= 26 && y < getHeight() - 26) {
            if (x < getWidth() - 20) {
                int touchIndex;
                if ((touchIndex = Math.min(Math.max(0, (y
                        - (getHeight() - 52 - (maxItems * 22)) / 2 - 26)
                        / 22 + scrollOffset), entries.size() - 1)) == selectedIndex) {
                    firePressed = true;
                }
                selectedIndex = touchIndex;
                needsRepaint = true;
            } else {
                draggingScrollbar = true;
                // dragOffset keeps the pointer's distance from the thumb top so the thumb does not
                // jump under the pointer.
                dragOffset = y - scrollbarY;
                needsRepaint = true;
            }
        }
        // The footer is split in thirds matching the labels paint draws: the right third exits,
        // the middle acts like fire, and the left opens the name box when saving is allowed.
        if (y >= getHeight() - 24 && x >= (getWidth() / 3) * 2) {
            exit();
        }
        if (y >= getHeight() - 24 && x < (getWidth() / 3) * 2
                && x > getWidth() / 3) {
            firePressed = true;
        }
        if (y >= getHeight() - 24 && x <= getWidth() / 3) {
            if (inFolder == true) {
                Main.display.setCurrent(nameBox);
            }
        }
    }

    /**
     * Converts the thumb top to a scroll offset, where each row of scrolling moves the thumb by
     * the free track length divided by the hidden row count, at least 1 pixel. Example: height
     * 320, thumb 106, 20 entries and 12 visible give (320 - 52 - 106) / 8 = 20 pixels per row, so
     * a thumb top 60 pixels below y 26 means offset 3, clamped to 0..8.
     */
    protected final void pointerDragged(int x, int y) {
        if (draggingScrollbar) {
            int scrollOffset;
            if (entries.size() > maxItems) {
                scrollOffset = Math.min(Math.max(0, (y - dragOffset - 26)
                        / Math.max(1, (getHeight() - 52 - scrollbarHeight) / (entries.size()
                        - maxItems))), entries.size() - maxItems);
            } else {
                scrollOffset = 0;
            }
            System.out.println("s=" + scrollOffset);
            this.scrollOffset = scrollOffset;
            needsRepaint = true;
        }
    }

    protected final void pointerReleased(int x, int y) {
        draggingScrollbar = false;
        needsRepaint = true;
    }

    /**
     * Draws the visible rows first, then the header and footer over them, then the scrollbar.
     */
    protected final synchronized void paint(Graphics g) {
        // A font 22 pixels or taller would not fit a row, so the small system font is used
        // instead.
        if (g.getFont().getHeight() >= 22) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        g.setColor(14282448);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        // startY centres the whole rows in the space between the bars; the leftover of under 22
        // pixels is split above and below.
        int startY = (getHeight() - 52 - (22 * maxItems)) / 2;
        int lastItem = Math.min(scrollOffset + maxItems, entries.size());
        for (int i = scrollOffset; i < lastItem; i++) {
            if (i == selectedIndex) {
                g.drawImage(highlightImage, 1, (22 * (i
                        - scrollOffset)) + startY + 26, 0);
                g.setColor(16777215);
            } else {
                g.setColor(3170597);
            }
            // Text and icon are each centred vertically in the 22-pixel row.
            int textYOffset = (22 - g.getFont().getHeight()) / 2;
            if (((TextUtil) entries.elementAt(i)).icon != null) {
                int iconYOffset = (22 - ((TextUtil) entries.elementAt(
                        i)).icon.getHeight()) / 2;
                g.drawImage(((TextUtil) entries.elementAt(i)).icon,
                        2, (22 * (i - scrollOffset)) + startY
                        + 26 + iconYOffset, 0);
            }
            int itemY = (22 * (i - scrollOffset)) + startY
                    + 26 + textYOffset;
            int maxWidth = contentWidth - 20;
            int textX = 19;
            String text = ((TextUtil) entries.elementAt(i)).label;
            int originalClipX = g.getClipX();
            int originalClipY = g.getClipY();
            int originalClipWidth = g.getClipWidth();
            int originalClipHeight = g.getClipHeight();
            // The clip keeps text out of the scrollbar; the original clip is restored after each
            // row so the bars and scrollbar drawn later are not cut off.
            g.setClip(textX, itemY, maxWidth, g.getFont().getHeight());
            // length of the prefix that still fits together with "..."
            int cutIndex = -1;
            // The first prefix that is too wide together with "..." ends the search, and the
            // prefix one shorter is used. Example: if "abcdef..." fits but "abcdefg..." does not,
            // j is 7 and "abcdef..." is drawn; if even one character plus "..." is too wide, only
            // "..." is drawn. Names of two characters or fewer are never shortened and rely on the
            // clip.
            for (int j = 1; j < text.length() - 1; j++) {
                if (g.getFont().stringWidth(text.substring(
                        0, j) + "...") > maxWidth) {
                    cutIndex = j - 1;
                    break;
                }
            }
            if (cutIndex != -1) {
                g.drawString(text.substring(0,
                        cutIndex) + "...", textX, itemY, 20);
            } else {
                g.drawString(text, textX, itemY, 20);
            }
            g.setClip(originalClipX, originalClipY, originalClipWidth,
                    originalClipHeight);
        }
        // Anchor 36 is BOTTOM | LEFT, so the second copy sits flush with the bottom edge; 17 is
        // TOP | HCENTER, 24 is TOP | RIGHT and 20 is TOP | LEFT.
        g.drawImage(headerImage, 0, 0, 0);
        g.drawImage(headerImage, 0, getHeight(), 36);
        g.setColor(16777215);
        drawFittedText(title, getWidth() / 2, (24 - g.getFont().getHeight()) / 2,
                getWidth() - 4, g);
        g.drawString(TranslateCanvas.uiStrings[23], getWidth() / 2, (getHeight() - 24) + (24 - g.getFont().getHeight()) / 2, 17);
        g.drawString(TranslateCanvas.uiStrings[1], getWidth() - 2, (getHeight() - 24)
                + (24 - g.getFont().getHeight()) / 2, 24);
        if (inFolder == true) {
            g.drawString(TranslateCanvas.uiStrings[24], 2, (getHeight() - 24)
                    + (24 - g.getFont().getHeight()) / 2, 20);
        }
        if (!draggingScrollbar) {
            g.setColor(7970414);
        } else {
            g.setColor(10077835);
        }
        // The thumb moves by the same pixels-per-row step that pointerDragged divides by; at
        // offset 0 it sits at the top of the track.
        scrollbarY = 26;
        if (scrollOffset == 0) {
            scrollbarY = 26;
        } else {
            scrollbarY = 26 + ((getHeight() - 52 - scrollbarHeight) / (entries.size()
                    - maxItems)) * scrollOffset;
        }
        g.fillRect(getWidth() - 4, scrollbarY, 3, scrollbarHeight);
        if (!draggingScrollbar) {
            g.setColor(10534806);
        } else {
            g.setColor(12442802);
        }
        // Single lighter pixels mark the four corners of the 3-pixel-wide thumb.
        g.fillRect(getWidth() - 4, scrollbarY, 1, 1);
        g.fillRect(getWidth() - 2, scrollbarY, 1, 1);
        g.fillRect(getWidth() - 4, scrollbarY + scrollbarHeight - 1, 1, 1);
        g.fillRect(getWidth() - 2, scrollbarY + scrollbarHeight - 1, 1, 1);
    }

    /**
     * Shortens text from the front so its end stays visible, which for a path is the deepest
     * folder. It scans suffixes from shortest to longest and stops at the first that no longer
     * fits after "...", then drops one more character. Example: if the suffix from index j is the
     * first too wide, the suffix from j + 1, the longest that fit, is drawn after "...".
     */
    private static void drawFittedText(String text, int x, int y,
            int maxWidth, Graphics g) {
        int textl = -1;
        for (int j = text.length(); j > 0; j--) {
            if (g.getFont().stringWidth("..." + text.substring(j)) > maxWidth) {
                textl = j + 1;
                break;
            }
        }
        if (textl != -1) {
            g.drawString("..." + text.substring(textl), x, y, 17);
        } else {
            g.drawString(text, x, y, 17);
        }
    }

    /**
     * May be called from the run thread or from a UI callback; the loop sees running is false at
     * its next check and ends.
     */
    private void exit() {
        running = false;
        TranslateCanvas.running = true;
        new Thread(Main.canv).start();
        Display.getDisplay(Main.midlet).setCurrent(previous);
    }

    /**
     * Builds the layout for the current width; run calls it again when the width changes, so the
     * images, the name box and maxItems follow the new size.
     */
    private void initUi() {
        setFullScreenMode(true);
        lastWidth = getWidth();
        contentWidth = getWidth() - 6;
        nameBox = new TextBox(TranslateCanvas.uiStrings[25], "", 1024, TextField.ANY);
        saveCommand = new Command(TranslateCanvas.uiStrings[0], Command.OK, 1);
        backCommand = new Command(TranslateCanvas.uiStrings[1], Command.BACK, 2);
        nameBox.addCommand(saveCommand);
        nameBox.addCommand(backCommand);
        nameBox.setCommandListener(this);
        try {
            Image rawHighlight = Image.createImage("/res/el.png");
            // The highlight is the resource image drawn at every x from 0 to contentWidth - 1,
            // stretching it across the row; each corner pixel is then painted in the background
            // colour to round the corners.
            highlightImage = Image.createImage(contentWidth, 22);
            Graphics g = highlightImage.getGraphics();
            for (int i = 0; i < contentWidth; i++) {
                g.drawImage(rawHighlight, i, 0, 0);
            }
            g.setColor(14282448);
            g.fillRect(0, 0, 1, 1);
            g.fillRect(0, 21, 1, 1);
            g.fillRect(contentWidth - 1, 0, 1, 1);
            g.fillRect(contentWidth - 1, 21, 1, 1);
            Image rawHeader = Image.createImage("/res/head.png");
            headerImage = Image.createImage(getWidth(), 24);
            g = headerImage.getGraphics();
            for (int i = 0; i < headerImage.getWidth(); i++) {
                g.drawImage(rawHeader, i, 0, 0);
            }
            upIcon = Image.createImage("/res/up.png");
            diskIcon = Image.createImage("/res/disk.png");
            folderIcon = Image.createImage("/res/folder.png");
            fileIcon = Image.createImage("/res/mp3.png");
            // maxItems counts whole 22-pixel rows between the 26-pixel top and bottom margins, and
            // the thumb is a third of the screen height. Example: height 320 gives 268 / 22 = 12
            // rows.
            maxItems = (getHeight() - 52) / 22;
            scrollbarHeight = getHeight() / 3;
            System.out.println("Max items:" + maxItems);
        } catch (Exception e) {
        }
    }

    /**
     * Polls the input flags every 50 ms until exit clears running, and does all navigation and
     * file work on this thread.
     */
    public final void run() {
        while (this.running) {
            if (this.lastWidth != getWidth()) {
                this.initUi();
                this.repaint();
            }
            if (this.upPressed) {
                this.selectedIndex--;
                // Moving up past the top wraps to the last entry and scrolls so it shows at the
                // bottom: 20 entries with 12 visible give offset 8, showing rows 8 to 19.
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.entries.size() - 1;
                    this.scrollOffset = Math.max(0, -(this.maxItems
                            - this.entries.size()));
                }
                if (this.selectedIndex < this.scrollOffset) {
                    this.scrollOffset--;
                }
                this.needsRepaint = true;
                this.upPressed = false;
            }
            if (this.downPressed) {
                this.selectedIndex++;
                if (this.selectedIndex > this.entries.size() - 1) {
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                }
                // When the selection reaches the first row below the visible window, the view
                // scrolls down by one.
                if (this.selectedIndex == this.scrollOffset + this.maxItems) {
                    this.scrollOffset++;
                }
                this.needsRepaint = true;
                this.downPressed = false;
            }
            if (this.firePressed) {
                // Labels ending in '/' and ".." navigate; anything else is read as a text file.
                if (((TextUtil) this.entries.elementAt(selectedIndex)).label.endsWith("/") || ((TextUtil) this.entries.elementAt(selectedIndex)).label.equals("..")) {
                    changeDirectory(((TextUtil) this.entries.elementAt(
                            selectedIndex)).label);
                } else {
                    FileConnection fconn = null;
                    InputStream is = null;
                    String fileURL = "file:///" + currentDir + ((TextUtil) this.entries.elementAt(
                            selectedIndex)).label;
                    try {
                        fconn = ((FileConnection) Connector.open(fileURL));
                        is = fconn.openInputStream();
                        // The buffer has one spare byte, and each read asks only for the bytes
                        // still missing up to fileSize. Once those are in, the request is for zero
                        // bytes, read returns 0 and the loop ends, just as it does at end of
                        // stream.
                        byte[] binaryText = new byte[(int) fconn.fileSize() + 1];
                        // one read may stop short of the file's end, so reading goes on up to it
                        int length = 0, count;
                        while ((count = is.read(binaryText, length, binaryText.length - 1 - length)) > 0) {
                            length += count;
                        }
                        is.close();
                        fconn.close();
                        String textData = TextCodec.decode(binaryText, "UTF-8");
                        // Text that is only whitespace is not translated and the browser just
                        // closes. Otherwise the text becomes the translation source,
                        // translatedText gets a placeholder from uiStrings, and the translation
                        // task starts on its own thread after the browser has handed back the
                        // display.
                        if (!"".equals(textData.trim())) {
                            TranslateCanvas.sourceText = textData;
                            TranslateCanvas.translatedText = TranslateCanvas.uiStrings[18];
                            exit();
                            new Thread(Main.translateTask).start();
                        } else {
                            exit();
                        }
                    } catch (Exception ioe) {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fconn != null) {
                                fconn.close();
                            }
                        } catch (IOException e) {
                        }
                        exit();
                    }
                }
                this.firePressed = false;
            }
            if (this.backPressed) {
                this.exit();
                this.backPressed = false;
            }
            // The menu key opens the name box only when saving is allowed; otherwise the flag
            // stays set until the key is released.
            if (this.menuPressed && this.inFolder == true) {
                Main.display.setCurrent(nameBox);
                menuPressed = false;
            }
            // Repaints are coalesced, so any number of changes in one pass lead to a single
            // repaint.
            if (this.needsRepaint) {
                this.repaint();
                this.needsRepaint = false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            System.gc();
        }
    }
}
